package mod.lwhrvw.astrocraft;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import mod.lwhrvw.astrocraft.config.AstrocraftConfig;
import mod.lwhrvw.astrocraft.deepsky.DeepskyManager;
import mod.lwhrvw.astrocraft.overlays.OverlayManager;
import mod.lwhrvw.astrocraft.planets.PlanetManager;
import mod.lwhrvw.astrocraft.planets.PlanetRenderer;
import mod.lwhrvw.astrocraft.utils.RenderUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Computes the sky coordinate matrices and renders the sky objects
 */
public class SkyRenderer {

    public static final float DEPTH = 100.0f;
    public static AstrocraftConfig.SkyRotationOptions options = Astrocraft.CONFIG.skyRotationOptions;

    // Local matrix holders
    private static PoseStack.Pose horizontal;
    private static PoseStack.Pose equatorial;
    private static PoseStack.Pose ecliptic;

    // Lock in the angle when using the spyglass
    private static double spyglassAngleLock = Double.NaN;

    /**
     * Calculate matrices for later use
     */
    public static void calcPositionMatrices(PoseStack matrices) {
        // The horizontal pose is taken from the pushed copy, and the equatorial rotations go into
        // a nested push, so they never reach the horizontal pose or the caller's pose.
        matrices.pushPose();

        horizontal = matrices.last();

        matrices.pushPose();
        makeMatrixEquatorial(matrices);
        equatorial = matrices.last();
        matrices.popPose();

        matrices.popPose();
    }

    /**
     * Gets the latitude for observing
     *
     * @return The surface-based latitude
     */
    public static double getLatitude() {
        Minecraft client = Minecraft.getInstance();
        if (options.globeModeLatitude && client.player != null) {
            double z = client.player.getZ();
            // One circumference of blocks along Z spans 360 degrees of latitude. With a
            // circumference of 40000, standing 10000 blocks from equatorZ gives 90.
            return 360.0d * (z - options.globe.equatorZ) / options.globe.circumference;
        } else {
            // The fixed latitude is kept inside plus or minus 89.99, just off the poles.
            return Math.min(89.99d, Math.max(-89.99d, options.latitude));
        }
    }

    /**
     * Gets the longitude for observing
     *
     * @return The surface-based longitude
     */
    public static double getLongitude() {
        Minecraft client = Minecraft.getInstance();
        if (options.globeModeLongitude && client.player != null) {
            double x = client.player.getX();
            return 360.0d * (x - options.globe.meridianX) / options.globe.circumference;
        } else {
            return options.longitude;
        }
    }

    /**
     * Get the axial tilt, treating a configured 23 as 23.45 degrees.
     *
     * @return The axial tilt
     */
    public static double getAxialTilt() {
        return options.axialTilt == 23 ? options.axialTilt + 0.45d : options.axialTilt;
    }

    /**
     * Get the overall sky angle
     *
     * @return The sky angle in degrees, including the longitude
     */
    private static double getSkyAngle() {
        // Both angles are zero at noon
        double worldAngle = (Astrocraft.getWorldTime() - 6000L) / 24000.0;
        // Real time in days since the epoch, shifted by half a day so that the fraction is zero at
        // UTC noon.
        double liveAngle = System.currentTimeMillis() / (1000.0d * 60.0d * 60.0d * 24.0d) - 0.5d;
        // This is the fraction of a day since noon, in [0,1). For world time, the easing below
        // keeps 0, 0.5 and 1 fixed. Its slope is 2/3 at noon and about 1.19 at midnight, so the
        // sky moves slower by day.
        double timeAngle = Mth.frac(options.liveMode ? liveAngle : worldAngle);

        // Ease the world day cycle
        if (!options.liveMode) timeAngle = (timeAngle * 2.0d + 0.5d - Math.cos(timeAngle * Math.PI) / 2.0d) / 3.0d;

        double skyAngle = 360.0d * timeAngle + PlanetManager.getTropicalAngle();

        // Force frozen sky if using the spyglass
        if (SpyglassManager.isInUse()) skyAngle = spyglassAngleLock;
        // This is stored on every call, so the angle frozen when the spyglass comes up is the last
        // one seen before it.
        spyglassAngleLock = skyAngle;

        // Longitude is added after the lock, so walking east or west still turns the sky while
        // scoping.
        return skyAngle + getLongitude();
    }

    /**
     * Begin defining the equatorial coordinate system
     */
    private static void makeMatrixEquatorial(PoseStack matrices) {
        // Apply the local latitude
        matrices.mulPose(Axis.XN.rotationDegrees((float) getLatitude()));
        matrices.mulPose(Axis.YP.rotationDegrees(-90.0f));

        // Rotate around Earth
        matrices.mulPose(Axis.XP.rotationDegrees((float) getSkyAngle()));
        // The net rotation is zero at the default tilt of 23, which is read as 23.45. Positions
        // from addDynamicStar and addLiveStar already include a 23.45 degree turn.
        matrices.mulPose(Axis.YN.rotationDegrees(23.45f - (float) getAxialTilt()));
    }

    /**
     * Grab the matrix for the horizon coordinates
     *
     * @return The matrix object entry for the horizon coordinates
     */
    public static PoseStack.Pose getHorizontalMatrixEntry() {
        return horizontal;
    }

    /**
     * Grab the final horizon-coordinate matrix
     *
     * @return The final horizon-coordinate matrix
     */
    public static Matrix4f getHorizontalMatrix() {
        // This is null until calcPositionMatrices has run.
        if (getHorizontalMatrixEntry() != null) return getHorizontalMatrixEntry().pose();
        return null;
    }

    /**
     * Grab the matrix for the equatorial coordinates
     *
     * @return The matrix object entry for the equatorial coordinates
     */
    public static PoseStack.Pose getEquatorialMatrixEntry() {
        return equatorial;
    }

    /**
     * Grab the final equatorial-coordinate matrix
     *
     * @return The final equatorial-coordinate matrix
     */
    public static Matrix4f getEquatorialMatrix() {
        if (getEquatorialMatrixEntry() != null) return getEquatorialMatrixEntry().pose();
        return null;
    }

    /**
     * Renders all non-atmospheric objects in the sky
     */
    public static void renderMain() {
        // Only the alpha channel is cleared, to 1.0. The colour mask must be restored before
        // drawing, or every draw below would write alpha only.
        RenderSystem.clearColor(0.0f, 0.0f, 0.0f, 1.0f);
        RenderSystem.colorMask(false, false, false, true);
        RenderUtils.clearColorBuffer();
        RenderSystem.colorMask(true, true, true, true);

        BufferBuilder bufferBuilder = RenderUtils.setupBuffer(null, VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_COLOR);

        // Draw items using POSITION_COLOR/QUADS
        PlanetRenderer.renderAll(bufferBuilder, getEquatorialMatrix());

        // Draw items using the POSITION_TEX shader
        RenderSystem.setShader(RenderUtils.getPositionTexProgram());
        // Deep-sky drawing is optional, but overlays always draw with the POSITION_TEX shader set
        // above.
        if (Astrocraft.CONFIG.enableDeepsky) DeepskyManager.render(getEquatorialMatrix());
        OverlayManager.render();

        // Draw lines
        StarOld.renderLines(bufferBuilder, getEquatorialMatrix());
    }
}
