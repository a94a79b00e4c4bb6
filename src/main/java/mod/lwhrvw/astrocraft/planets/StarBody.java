package mod.lwhrvw.astrocraft.planets;

import java.util.SplittableRandom;

import mod.lwhrvw.astrocraft.planets.position.Positioner;

import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * A self-luminous body. Variability periods and durations are in days.
 */
public class StarBody extends Body {
    private static final double TEN_PARSECS = 2062648.06; // In AU
    private static final double DAYS_PER_YEAR = 365.25;

    private final double magnitude;
    private final double diameter;
    private final Vector3f color;
    private double period;
    private double amplitude;
    private double scatter;
    private double eclipseEpoch;
    private double eclipsePeriod;
    private double eclipseDepth;
    private double eclipseDuration;
    private double secondaryDepth;

    /**
     * @param magnitude Absolute magnitude
     * @param diameter  In AU
     */
    public StarBody(String id, Positioner positioner, double magnitude, double diameter, Vector3f color) {
        super(id, positioner);
        this.magnitude = magnitude;
        this.diameter = diameter;
        this.color = color;
    }

    /**
     * A sine pulsation.
     *
     * @param amplitude Full range in magnitudes
     */
    public void setPeriodicVariability(double period, double amplitude) {
        this.period = period;
        this.amplitude = amplitude;
    }

    /**
     * A random offset, drawn anew each day.
     *
     * @param amplitude Full range in magnitudes
     */
    public void setScatter(double amplitude) {
        this.scatter = amplitude;
    }

    /**
     * Eclipses of a binary: the primary at the epoch and every period after, the secondary half a period
     * later, each deepest at its middle.
     *
     * @param epoch     Julian years from J2000 of a primary minimum
     * @param depth     Magnitudes lost at primary minimum
     * @param secondary Magnitudes lost at secondary minimum
     */
    public void setPeriodicEclipse(double epoch, double period, double depth, double duration, double secondary) {
        this.eclipseEpoch = epoch;
        this.eclipsePeriod = period;
        this.eclipseDepth = depth;
        this.eclipseDuration = duration;
        this.secondaryDepth = secondary;
    }

    @Override
    public double getMagnitude(Vector3d view, Vector3d lit, double time) {
        double days = time * DAYS_PER_YEAR;
        double magn = magnitude + 5 * Math.log10(view.length() / TEN_PARSECS);
        if (period > 0) magn += amplitude / 2 * Math.sin(2 * Math.PI * days / period);
        // Seeded by the day, so the offset holds steady within it; SplittableRandom mixes the seed, so
        // neighbouring days give unrelated offsets
        if (scatter > 0) magn += scatter * (new SplittableRandom(id.hashCode() * 31L + (long) Math.floor(days)).nextDouble() - 0.5);
        if (eclipsePeriod > 0) {
            double cycle = (time - eclipseEpoch) * DAYS_PER_YEAR / eclipsePeriod;
            cycle -= Math.floor(cycle);
            magn += eclipse(Math.min(cycle, 1 - cycle) * eclipsePeriod, eclipseDepth);
            magn += eclipse(Math.abs(cycle - 0.5) * eclipsePeriod, secondaryDepth);
        }
        return magn;
    }

    /**
     * @param offset Days from the middle of the eclipse
     */
    private double eclipse(double offset, double depth) {
        return depth * Math.max(0, 1 - 2 * offset / eclipseDuration);
    }

    @Override
    public double getRadius() {
        return diameter / 2;
    }

    @Override
    public Vector3f getColor() {
        return color;
    }
}
