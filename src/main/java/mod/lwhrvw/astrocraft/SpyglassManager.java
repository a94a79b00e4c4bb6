package mod.lwhrvw.astrocraft;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * A class for keeping track of spyglass zoom levels
 */
public class SpyglassManager {
    // Zoom
    private static final float MIN_ZOOM = 10.0f;
    private static final float MAX_ZOOM = 500.0f;
    /**
     * Five scroll steps multiply zoom by 10, so going from MIN_ZOOM to MAX_ZOOM takes about 8.5
     * steps.
     */
    private static final float SCROLL_MULT = 1.5848932f; // 10^(1/5)
    private static float zoom = MIN_ZOOM;

    /**
     * Check if the spyglass is in use.
     *
     * @return The spyglass use value
     */
    public static boolean isInUse() {
        Minecraft client = Minecraft.getInstance();
        return client.player != null && client.options.getCameraType().isFirstPerson() && client.player.isScoping();
    }

    /**
     * Handle a mouse input.
     *
     * @param vertical Vertical scroll distance.
     * @return True if custom event was used.
     */
    public static boolean onMouseScroll(double vertical) {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            // The sound plays on every scroll, including the case that returns false below.
            client.player.playSound(SoundEvents.SPYGLASS_USE, 0.25f, 1.0f);
        }
        if (vertical > 0) {
            zoom *= SCROLL_MULT;
        } else if (vertical < 0) {
            // At minimum zoom an outward scroll is not consumed, so the caller's default handling
            // runs. A zero scroll still returns true with no change.
            if (zoom > MIN_ZOOM) {
                zoom /= SCROLL_MULT;
            } else {
                return false;
            }
        }
        zoom = Mth.clamp(zoom, MIN_ZOOM, MAX_ZOOM);

        return true;
    }

    /**
     * Reset the spyglass zoom
     */
    public static void resetZoom() {
        zoom = MIN_ZOOM;
    }

    /**
     * Get the FOV multiplier for the spyglass.
     *
     * @return The FOV multiplier
     */
    public static float getFovMultiplier() {
        // Zoom 10 gives 1.0 and zoom 500 gives 0.02.
        return MIN_ZOOM / zoom;
    }

    /**
     * Get the zoom level from the player's field of view modifier.
     *
     * @return The zoom level.
     */
    public static double getZoom() {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return 1.0d;

        // A modifier of 0.1 reads as zoom 10.
        return 1.0d / client.player.getFieldOfViewModifier();
    }

    /**
     * Calculate the bonus limit.
     *
     * @return The magnitude-space max bonus based on current zoom
     */
    private static double getBonusLimit() {
        // Zoom 10 gives -5 and zoom 100 gives -10. Bonuses are negative, so the max below caps how
        // bright the bonus can make things.
        return -5.0d * Math.log10(zoom);
    }

    /**
     * Calculate magnitude bonus
     *
     * @return The magnitude bonus based on altitude, light, and spyglass use
     */
    public static double getMagnitudeBonus() {
        if (!isInUse()) {
            // Leaving the spyglass resets zoom, so the next use starts at MIN_ZOOM. genKey calls
            // this for every buffer fetch.
            resetZoom();
            return 0.0d;
        }
        Minecraft client = Minecraft.getInstance();
        ClientLevel world = client.level;
        LocalPlayer player = client.player;

        if (world != null && player != null) {
            // Start with a 4-mag flat bonus for spyglass, then add to that
            double bonus = -4.0d;

            // Altitude bonus
            bonus -= player.getY() / 128.0d;

            // Low-light bonus
            bonus -= 4.0d * LightingManager.getDeepskyVisibility();

            // Keep limited by the zoom-based limit
            return Math.max(bonus, getBonusLimit());
        }
        return 0.0d;
    }

    /**
     * Calculate final surface brightness multiplier
     *
     * @return The surface brightness multiplier
     */
    public static double getSurfaceBrightnessMultiplier() {
        if (isInUse()) {
            // Brighten by the magnitude bonus and reduce by the zoom factor squared
            double zoom = getZoom();
            // Each magnitude is a factor of 2.512. A bonus of -5 gives about 100, which at zoom 10
            // divides back to about 1.
            return Math.pow(2.512, -getMagnitudeBonus()) / zoom / zoom;
        } else {
            return 1.0d;
        }
    }

    /**
     * Get the current user direction, in equatorial coords.
     *
     * @return User direction vector in equatorial coordinates.
     */
    public static Vector3f getEquatorialDirection() {
        // Setting w = 0 leaves out translation, so only the rotation is inverted back to
        // equatorial axes.
        Vector4f equ = new Vector4f(0, 0, 1, 0).mul(new Matrix4f(SkyRenderer.getEquatorialMatrix()).invert());
        return (new Vector3f(equ.x, equ.y, equ.z)).negate();
    }
}
