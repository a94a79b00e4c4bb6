package mod.lwhrvw.astrocraft.planets.position;

import org.joml.Vector3d;

/**
 * A position from right ascension and declination (degrees) and distance (AU), optionally moving.
 */
public class Equatorial extends Positioner {
    /**
     * The tilt between the equator and the ecliptic that the sky renderer and PlanetSurface build in.
     */
    private static final double TILT = Math.toRadians(23.45);

    private final double ra;
    private final double de;
    private final double dist;
    private double epoch;
    private double pmRA;
    private double pmDE;
    private double rv;

    public Equatorial(double ra, double de, double dist) {
        this.ra = ra;
        this.de = de;
        this.dist = dist;
    }

    /**
     * @param epoch Julian years from J2000 at which the position holds
     * @param pmRA  Proper motion in right ascension times cos(dec), degrees a year
     * @param pmDE  Proper motion in declination, degrees a year
     * @param rv    Radial velocity, AU a year
     */
    public void setProperMotion(double epoch, double pmRA, double pmDE, double rv) {
        this.epoch = epoch;
        this.pmRA = pmRA;
        this.pmDE = pmDE;
        this.rv = rv;
    }

    @Override
    public Vector3d getPosition(double time) {
        double years = time - epoch;
        double a = Math.toRadians(ra + pmRA * years / Math.cos(Math.toRadians(de)));
        double d = Math.toRadians(de + pmDE * years);
        // Equatorial axes in this frame's order, turned about the equinox into the ecliptic
        return new Vector3d(-Math.cos(d) * Math.cos(a), Math.sin(d), Math.cos(d) * Math.sin(a))
                .rotateX(TILT)
                .mul(dist + rv * years);
    }

    /**
     * @param direction A direction in the ecliptic frame
     * @return Its right ascension in degrees
     */
    public static double getRightAscension(Vector3d direction) {
        Vector3d v = new Vector3d(direction).rotateX(-TILT);
        return Math.toDegrees(Math.atan2(v.z, -v.x));
    }
}
