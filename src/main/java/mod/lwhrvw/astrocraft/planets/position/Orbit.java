package mod.lwhrvw.astrocraft.planets.position;

import org.joml.Vector3d;

/**
 * A Keplerian ellipse about the primary, with elements referred to the J2000 ecliptic. Angles are in
 * degrees, distances in AU and the period in Julian years.
 */
public class Orbit extends Positioner {
    private final double sma;
    private final double period;
    private final double e;
    private final double i;
    private double epoch;
    private double node;
    private double peri;
    private double meanLongitude;

    /**
     * @param period The period in years; 0 takes the period of an orbit of this size around the Sun
     */
    public Orbit(double sma, double period, double e, double i) {
        this.sma = sma;
        // Kepler's third law in years and AU
        this.period = period > 0 ? period : Math.pow(sma, 1.5);
        this.e = e;
        this.i = i;
    }

    /**
     * Fix the orbit in time and space.
     *
     * @param epoch         Julian years from J2000 at which the mean longitude holds
     * @param node          Longitude of the ascending node
     * @param peri          Longitude of the periapsis (node plus argument of periapsis)
     * @param meanLongitude Mean longitude at the epoch (periapsis longitude plus mean anomaly)
     * @return This orbit
     */
    public Orbit sync(double epoch, double node, double peri, double meanLongitude) {
        this.epoch = epoch;
        this.node = node;
        this.peri = peri;
        this.meanLongitude = meanLongitude;
        return this;
    }

    @Override
    public Vector3d getPosition(double time) {
        double meanAnomaly = Math.toRadians(meanLongitude - peri + 360.0 * (time - epoch) / period) % (2 * Math.PI);
        if (meanAnomaly < 0) meanAnomaly += 2 * Math.PI;

        // Newton's method on Kepler's equation M = E - e sin E; starting at pi converges for every e < 1
        double anomaly = Math.PI;
        for (int n = 0; n < 50; n++) {
            double step = (anomaly - e * Math.sin(anomaly) - meanAnomaly) / (1 - e * Math.cos(anomaly));
            anomaly -= step;
            if (Math.abs(step) < 1e-12) break;
        }

        // In the orbit's plane with periapsis along x, then turned by the argument of periapsis, the
        // inclination and the node
        Vector3d p = new Vector3d(sma * (Math.cos(anomaly) - e), sma * Math.sqrt(1 - e * e) * Math.sin(anomaly), 0)
                .rotateZ(Math.toRadians(peri - node))
                .rotateX(Math.toRadians(i))
                .rotateZ(Math.toRadians(node));
        return fromEcliptic(p.x, p.y, p.z);
    }
}
