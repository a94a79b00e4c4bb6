package mod.lwhrvw.astrocraft.planets;

import mod.lwhrvw.astrocraft.planets.position.Positioner;

import org.joml.Vector3d;

/**
 * A comet, brightening with its coma as it nears the home star.
 */
public class Comet extends Body {
    private final double m1;
    private final double k1;

    /**
     * @param m1 Total absolute magnitude
     * @param k1 Slope against the log of the distance from the star
     */
    public Comet(String id, Positioner positioner, double m1, double k1) {
        super(id, positioner);
        this.m1 = m1;
        this.k1 = k1;
    }

    @Override
    public double getMagnitude(Vector3d view, Vector3d lit, double time) {
        return m1 + 5 * Math.log10(view.length()) + k1 * Math.log10(lit.length());
    }
}
