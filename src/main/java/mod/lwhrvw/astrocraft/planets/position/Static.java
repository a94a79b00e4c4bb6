package mod.lwhrvw.astrocraft.planets.position;

import org.joml.Vector3d;

/**
 * A fixed offset from the primary, given in standard ecliptic coordinates in AU.
 */
public class Static extends Positioner {
    private final Vector3d position;

    public Static(double x, double y, double z) {
        position = fromEcliptic(x, y, z);
    }

    @Override
    public Vector3d getPosition(double time) {
        // A copy, because callers add the primary's position to it.
        return new Vector3d(position);
    }
}
