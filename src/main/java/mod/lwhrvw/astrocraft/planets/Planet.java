package mod.lwhrvw.astrocraft.planets;

import mod.lwhrvw.astrocraft.planets.position.Positioner;

import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * A body seen by the light of the home star that it reflects.
 */
public class Planet extends Body {
    public static final String DEFAULT_MODEL = "terrestrial";

    private final String modelID;
    private final double diameter;
    private final double albedo;
    private final Vector3f color;

    /**
     * @param diameter In AU
     * @param albedo   Geometric albedo
     */
    public Planet(String id, Positioner positioner, String modelID, double diameter, double albedo, Vector3f color) {
        super(id, positioner);
        this.modelID = modelID;
        this.diameter = diameter;
        this.albedo = albedo;
        this.color = color;
    }

    @Override
    public double getMagnitude(Vector3d view, Vector3d lit, double time) {
        // A Lambert sphere: 1 when full, 0 when new
        double phase = view.angle(lit);
        double lambert = (Math.sin(phase) + (Math.PI - phase) * Math.cos(phase)) / Math.PI;
        double size = getRadius() / view.length();
        // The star as it shines on this body, dimmed by the share of that light sent to the observer
        double starMagnitude = PlanetManager.getHomeStar().getMagnitude(lit, lit, time);
        return starMagnitude - 2.5 * Math.log10(albedo * lambert * size * size);
    }

    @Override
    public double getRadius() {
        return diameter / 2;
    }

    @Override
    public Vector3f getColor() {
        return color;
    }

    @Override
    public String getModelID() {
        return modelID;
    }
}
