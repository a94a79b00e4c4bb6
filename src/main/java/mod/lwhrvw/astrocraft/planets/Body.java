package mod.lwhrvw.astrocraft.planets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mod.lwhrvw.astrocraft.planets.position.Positioner;
import mod.lwhrvw.astrocraft.utils.ColorUtils;

import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * A body of the solar system. A plain Body gives no light: it only marks a position, such as a
 * barycentre, that other bodies may take as their primary.
 */
public class Body {
    /**
     * The full ID, primary.id: everything before the last dot names the primary.
     */
    final String id;
    private final List<String> aliases = new ArrayList<>();
    private final Positioner positioner;
    /**
     * Set by PlanetManager.loadSources; null for a body placed from the origin.
     */
    Body primary;

    public Body(String id, Positioner positioner) {
        this.id = id;
        this.positioner = positioner;
    }

    /**
     * Add other names this body can be found by.
     *
     * @return This body
     */
    public Body alias(String... names) {
        aliases.addAll(Arrays.asList(names));
        return this;
    }

    /**
     * @return Whether the name is this body's ID or one of its aliases
     */
    public boolean isNamed(String name) {
        return id.equals(name) || aliases.contains(name);
    }

    /**
     * @param time Julian years from J2000
     * @return The position in AU, in the frame of Positioner
     */
    public Vector3d getPosition(double time) {
        return primary == null ? positioner.getPosition(time) : positioner.getPositionRelative(time, primary.getPosition(time));
    }

    /**
     * @param view Observer to body, in AU
     * @param lit  Home star to body, in AU
     * @param time Julian years from J2000
     * @return The apparent magnitude; infinite for a body that gives no light
     */
    public double getMagnitude(Vector3d view, Vector3d lit, double time) {
        return Double.POSITIVE_INFINITY;
    }

    /**
     * @return The radius in AU
     */
    public double getRadius() {
        return 0;
    }

    public Vector3f getColor() {
        return ColorUtils.WHITE;
    }

    /**
     * @return The ID of the model its disk is drawn with
     */
    public String getModelID() {
        return Planet.DEFAULT_MODEL;
    }
}
