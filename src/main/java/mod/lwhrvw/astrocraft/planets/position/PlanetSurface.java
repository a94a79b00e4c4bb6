package mod.lwhrvw.astrocraft.planets.position;

import mod.lwhrvw.astrocraft.Astrocraft;
import mod.lwhrvw.astrocraft.MathFuncs;
import mod.lwhrvw.astrocraft.SkyRenderer;
import mod.lwhrvw.astrocraft.planets.PlanetManager;

import net.minecraft.client.Minecraft;

import org.joml.Vector3d;

/**
 * Places the observer on the planet's surface at the player's latitude and longitude, raised by the player's
 * altitude.
 */
public class PlanetSurface extends Positioner {
    private double radius;  // In AU

    public PlanetSurface(double radius) {
        this.radius = radius;
    }

    /**
     * Return the player's altitude above the surface in AU
     */
    private double getAltitude() {
        Minecraft client = Minecraft.getInstance();
        double playerY = client.player != null ? client.player.getY() : 0.0;
        // Clamped at zero, so below spaceStart the observer stays on the surface. Without a
        // player, a y of 0 is used.
        double scaledAltitude = Math.max(0.0, (playerY - Astrocraft.CONFIG.spaceStart) / Astrocraft.CONFIG.spaceScale);
        // Turns the scaled height into AU, as the radius expects.
        return scaledAltitude * 5.6819E-8;
    }

    @Override
    public Vector3d getPosition(double days) {
        // World time 6000 maps to longitude 0, and a full turn takes 24000 ticks. For example,
        // time 12000 gives -90.
        double longitude = -(Astrocraft.getWorldTime() - 6000) / 24000.0 * 360.0;
        longitude -= PlanetManager.getTropicalAngle();
        longitude -= SkyRenderer.getLongitude();
        double latitude = SkyRenderer.getLatitude();

        // Add the user's altitude to the observer's distance from the center of the planet
        double observerDistance = radius + getAltitude();

        double y = observerDistance * MathFuncs.sin(latitude);
        double r = observerDistance * MathFuncs.cos(latitude);
        double x = r * MathFuncs.cos(longitude);
        double z = r * MathFuncs.sin(longitude);

        // Tilt by the axial obliquity
        return (new Vector3d(-x, -y, -z)).rotateX(Math.toRadians(23.45));
    }

    /**
     * Returns the surface position offset by the given relative position.
     */
    @Override
    public Vector3d getPositionRelative(double days, Vector3d relativePos) {
        // getPosition returns a new vector, so add changes no shared state.
        return getPosition(days).add(relativePos);
    }
}
