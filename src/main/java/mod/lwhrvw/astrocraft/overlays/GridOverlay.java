/*
 * Draws coordinate grids and a reference circle on the sky for one frame of reference, chosen by
 * the matrix supplier and styled by the config options. Every curve is split into 5-degree Line
 * segments on the sky sphere: rings come from renderHorizontal and meridians from renderVertical.
 * render draws the circle and the grid according to showCircle and showGrid. The static matrix
 * methods supply the four frames.
 */
package mod.lwhrvw.astrocraft.overlays;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.math.Axis;

import java.util.function.Supplier;

import mod.lwhrvw.astrocraft.Astrocraft;
import mod.lwhrvw.astrocraft.SkyRenderer;
import mod.lwhrvw.astrocraft.config.AstrocraftConfig;
import mod.lwhrvw.astrocraft.utils.ColorUtils;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class GridOverlay {
    private AstrocraftConfig.GridOptions options;   // Options for this grid.
    /**
     * The supplier is called on every render, so the grid follows the current sky orientation.
     */
    private Supplier<Matrix4f> matrixSupplier;      // Local function to get the view matrix for this grid.

    private final double STEP = 5d;             // Step size for line segments.

    public GridOverlay(AstrocraftConfig.GridOptions options, Supplier<Matrix4f> matrixSupplier) {
        this.options = options;
        this.matrixSupplier = matrixSupplier;
    }


    private void renderHorizontal(BufferBuilder bb, Matrix4f matrix, double altitude, Vector4f color) {
        // 360 / 5 gives 72 segments per ring. The altitude is passed negated as the second
        // coordinate of both endpoints.
        for (double azimuth = 0d; azimuth < 360d; azimuth += STEP) {
            new Line(azimuth, -altitude, azimuth + STEP, -altitude).render(bb, matrix, color);
        }
    }


    private void renderVertical(BufferBuilder bb, Matrix4f matrix, double azimuth, Vector4f color) {
        // Runs from -90 up to 85 in 5-degree steps, giving 36 segments from pole to pole. The
        // azimuth is offset by 180.
        for (double altitude = -90d; altitude < 90d; altitude += STEP) {
            new Line(180d + azimuth, altitude, 180d + azimuth, altitude + STEP).render(bb, matrix, color);
        }
    }


    public void renderGrid(BufferBuilder bufferBuilder) {
        Matrix4f matrix = matrixSupplier.get();
        Vector3f color = ColorUtils.fromHex(options.color);

        // Scales the GridOverlay color according to the degree spacing.
        Vector4f majorColor = new Vector4f(color.x, color.y, color.z, 1f).mul(.15f, .15f, .15f, 1f);
        Vector4f minorColor = new Vector4f(color.x, color.y, color.z, 1f).mul(.05f, .05f, .05f, 1f);

        // Draws horizontal lines
        for (int i = -8; i < 9; i++) {
            renderHorizontal(bufferBuilder, matrix, 10d * i, majorColor);  // Major lines every 10 degrees.
            if (Astrocraft.isUsingSpyglass()) {
                // While the spyglass is used, j adds 0 to 9 degrees, so minor rings cover -80 to
                // 89. The j = 0 ring is drawn again over the major one in the minor colour.
                for (int j = 0; j < 10; j++) {
                    renderHorizontal(bufferBuilder, matrix, 10d * i + 1d * j, minorColor); // Minor lines every 1 degree.
                }
            }
        }
        // Draws vertical lines
        for (int i = 0; i < 24; i++) {
            // Major lines every 15 degrees.
            renderVertical(bufferBuilder, matrix, 15d * i, majorColor);
            if (Astrocraft.isUsingSpyglass()) {
                // j from 0 to 14 fills each 15-degree gap with 1-degree meridians.
                for (int j = 0; j < 15; j++) {
                    renderVertical(bufferBuilder, matrix, 15d * i + 1d * j, minorColor); // Minor lines every 1 degree.
                }
            }
        }
    }


    public void renderCircle(BufferBuilder bufferBuilder) {
        Matrix4f matrix = matrixSupplier.get();
        Vector3f color = ColorUtils.fromHex(options.color);

        // Brighter than the major lines (0.35 versus 0.15), so the circle at altitude 0 stands
        // out.
        Vector4f circleColor = new Vector4f(color.x, color.y, color.z, 1f).mul(.35f, .35f, .35f, 1f);
        renderHorizontal(bufferBuilder, matrix, 0d, circleColor);
    }


    public void render(BufferBuilder bufferBuilder) {
        if (options.showCircle) {
            renderCircle(bufferBuilder);
        }

        if (options.showGrid) {
            renderGrid(bufferBuilder);
        }
    }


    /**
     * Turns the horizontal frame 90 degrees about Z for the altitude-azimuth grid.
     */
    public static Matrix4f getAzimuthalMatrix() {
        return new Matrix4f(SkyRenderer.getHorizontalMatrix()).rotate(Axis.ZP.rotationDegrees(90f));
    }


    public static Matrix4f getEquatorialMatrix() {
        // With an axial tilt of 23.45 the extra rotation is zero and the equatorial matrix is used
        // as is. Any other tilt rotates by the difference about Y.
        return new Matrix4f(SkyRenderer.getEquatorialMatrix()).rotate(Axis.YP.rotationDegrees(23.45f - (float) SkyRenderer.getAxialTilt()));
    }


    public static Matrix4f getEclipticMatrix() {
        // A fixed 23.45-degree turn about Y from the equatorial frame, independent of the current
        // axial tilt.
        return new Matrix4f(SkyRenderer.getEquatorialMatrix()).rotate(Axis.YP.rotationDegrees(23.45f));
    }


    /**
     * Applies a fixed chain of rotations to the equatorial frame. Only the last rotation depends
     * on the axial tilt, and it is zero when the tilt equals 23.45.
     */
    public static Matrix4f getGalacticMatrix() {
        // Rotates the equatorial frame into galactic coordinates.
        return new Matrix4f(SkyRenderer.getEquatorialMatrix())
                .rotate(Axis.XP.rotationDegrees(-86.40512f))
                .rotate(Axis.ZN.rotationDegrees(-28.962f))
                .rotate(Axis.YN.rotationDegrees(58.68f))
                .rotate(Axis.XN.rotationDegrees((float) (23.45 - SkyRenderer.getAxialTilt())));
    }
}
