/*
 * Gives a minor body a fixed colour and a magnitude from its H and G values, the lengths of two
 * vectors and the angle between them.
 */
package mod.lwhrvw.astrocraft.planets;

import mod.lwhrvw.astrocraft.planets.position.Positioner;

import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * A minor body whose brightness follows the H-G magnitude system.
 */
public class Asteroid extends Body {
    private final double h;
    private final double g;
    private final Vector3f color;

    public Asteroid(String id, Positioner positioner, double h, double g, Vector3f color) {
        super(id, positioner);
        this.h = h;
        this.g = g;
        this.color = color;
    }

    @Override
    public double getMagnitude(Vector3d view, Vector3d lit, double time) {
        // The angle from JOML is in radians, and its half goes into the tangent.
        double tan = Math.tan(view.angle(lit) / 2);
        double phi1 = Math.exp(-3.33 * Math.pow(tan, 0.63));
        double phi2 = Math.exp(-1.87 * Math.pow(tan, 1.22));
        // At zero phase, tan is 0, both phase terms are 1 and the last term is 0, leaving h plus 5
        // log10 of the two lengths' product.
        return h + 5 * Math.log10(lit.length() * view.length()) - 2.5 * Math.log10((1 - g) * phi1 + g * phi2);
    }

    @Override
    public Vector3f getColor() {
        return color;
    }
}
