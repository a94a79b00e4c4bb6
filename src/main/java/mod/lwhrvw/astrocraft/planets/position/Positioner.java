package mod.lwhrvw.astrocraft.planets.position;

import org.joml.Vector3d;

/**
 * Places a body in space. Positions are in AU, in the ecliptic frame that StarRenderer.addDynamicStar
 * and PlanetSurface assume: x points away from the vernal equinox, y to the north ecliptic pole, and z
 * to ecliptic longitude 90. Times are Julian years from J2000.
 */
public abstract class Positioner {
    /**
     * @param time Julian years from J2000
     * @return The position relative to the primary
     */
    public abstract Vector3d getPosition(double time);

    /**
     * @param time   Julian years from J2000
     * @param origin The primary's position
     * @return The position with the primary's position added
     */
    public Vector3d getPositionRelative(double time, Vector3d origin) {
        return getPosition(time).add(origin);
    }

    /**
     * Convert standard ecliptic coordinates (X to the equinox, Z to the north pole) to this frame.
     */
    protected static Vector3d fromEcliptic(double x, double y, double z) {
        return new Vector3d(-x, z, y);
    }
}
