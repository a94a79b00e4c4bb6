/*
 * One straight segment between two sky coordinates given in degrees. It is emitted as two coloured
 * vertices on the sphere of radius SkyRenderer.DEPTH, and both the constellation data and the
 * grids build these.
 */
package mod.lwhrvw.astrocraft.overlays;

import com.mojang.blaze3d.vertex.BufferBuilder;

import mod.lwhrvw.astrocraft.MathFuncs;
import mod.lwhrvw.astrocraft.SkyRenderer;
import mod.lwhrvw.astrocraft.utils.RenderUtils;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class Line extends MathFuncs {
    public double srcRA = 0;
    public double srcDE = 0;
    public double dstRA = 0;
    public double dstDE = 0;

    public Line(double sra, double sde, double dra, double dde) {
        srcRA = sra;
        srcDE = sde;
        dstRA = dra;
        dstDE = dde;
    }

    public void render(BufferBuilder bufferBuilder, Matrix4f matrix, Vector4f color) {
        // Each endpoint turns its own copy of the matrix about X by 180 minus RA degrees, then
        // about Z by minus DE, leaving the caller's matrix untouched. With RA and DE both 0, (0,
        // -DEPTH, 0) lands at (0, DEPTH, 0) in the base frame.
        Matrix4f src = new Matrix4f(matrix).rotateX((float) -srcRA * (float) Math.PI / 180f + (float) Math.PI).rotateZ((float) -srcDE * (float) Math.PI / 180f);
        Matrix4f dst = new Matrix4f(matrix).rotateX((float) -dstRA * (float) Math.PI / 180f + (float) Math.PI).rotateZ((float) -dstDE * (float) Math.PI / 180f);
        bufferBuilder.addVertex(src, 0, -SkyRenderer.DEPTH, 0).setColor(color.x, color.y, color.z, color.w);
        RenderUtils.nextVertex(bufferBuilder);
        bufferBuilder.addVertex(dst, 0, -SkyRenderer.DEPTH, 0).setColor(color.x, color.y, color.z, color.w);
        RenderUtils.nextVertex(bufferBuilder);
    }
}
