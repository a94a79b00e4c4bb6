/*
 * Models one meteor streak on the sky sphere: a trail that starts near a radiant and grows along a
 * fixed direction over a lifetime set by alpha. Callers check isBegun and isFinished against a
 * shared clock and, each frame, can call both renderLine and renderTriangle. The THRESHOLD test
 * means only one of the two emits vertices for a given meteor. Both draw from the transparent
 * radiant to the moving head, which is coloured with an opacity of alpha squared times visibility
 * squared.
 */
package mod.lwhrvw.astrocraft.meteors;

import com.mojang.blaze3d.vertex.BufferBuilder;

import mod.lwhrvw.astrocraft.Astrocraft;
import mod.lwhrvw.astrocraft.MathFuncs;
import mod.lwhrvw.astrocraft.SkyRenderer;
import mod.lwhrvw.astrocraft.utils.RenderUtils;

import org.joml.Matrix4f;
import org.joml.Vector3d;

public class Meteor extends MathFuncs {
    private final double START = 0.065;         // Offset along the direction at which the meteor trail starts.
    private final double LENGTH = 0.51;         // Length of the meteor trail along its direction.
    private final double WIDTH = 5e-6;          // Width factor of the trail when drawn as a triangle.
    private final double THRESHOLD = 0.99;      // Alpha level at or above which the meteor is drawn as a triangle instead of a line.

    /**
     * Time at which the meteor appears, in the same units as the time passed to the other methods.
     */
    private double start;
    /**
     * Brightness factor between 0 and 1. It sets the lifetime, the head opacity (alpha squared)
     * and whether a line or a triangle is drawn.
     */
    private double alpha;
    /**
     * Direction the trail starts from. getRadiant scales a copy by SkyRenderer.DEPTH, so the
     * stored vector is left unchanged.
     */
    private Vector3d radiant;
    private Vector3d direction;
    private Vector3d color;

    public Meteor(double time, double alpha, Vector3d radiant, Vector3d direction, Vector3d color) {
        this.start = time;
        this.alpha = alpha;
        this.radiant = radiant;
        this.direction = direction;
        this.color = color;
    }

    public double getStart() { return start; }

    /**
     * Lifetime grows with brightness: alpha 0.5 gives cbrt(0.5)*6/cbrt(0.5) = 6, and alpha 0.99
     * gives about 0.997*6/0.215 ≈ 27.8. The result is kept between 0.35 and 100.
     */
    public double getDuration() { return clamp(cbrt(alpha) * 6.0 / cbrt(1.0 - alpha), 0.35, 100.0); }

    /**
     * Fraction of the lifetime passed: 0 at start and 1 at the end. It is negative before the
     * meteor begins, which is why the render methods check isBegun first.
     */
    public double getElapsed(double time) { return (time - start) / getDuration(); }

    public boolean isBegun(double time) { return time >= start; }

    public boolean isFinished(double time) { return getElapsed(time) >= 1.0; }

    public Vector3d getRadiant() { return new Vector3d(radiant).mul(SkyRenderer.DEPTH); }

    public Vector3d getColor() { return color; }

    /**
     * The head moves from START to START + LENGTH along the direction as elapsed goes from 0 to 1
     * (an offset of 0.065 to 0.575). It is then normalized back onto the unit sphere.
     */
    public Vector3d getPosition(double time) {
        double elapsed = getElapsed(time);
        double x = radiant.x + direction.x * (elapsed * LENGTH + START);
        double y = radiant.y + direction.y * (elapsed * LENGTH + START);
        double z = radiant.z + direction.z * (elapsed * LENGTH + START);
        return new Vector3d(x, y, z).normalize();
    }

    public void renderLine(BufferBuilder bufferBuilder, Matrix4f matrix, double time) {
        // Bright meteors (alpha at or above THRESHOLD) are left to renderTriangle, so each meteor
        // is drawn as just one shape.
        if (!isBegun(time) || alpha >= THRESHOLD) return;
        Vector3d color = getColor();
        Vector3d radiant = getRadiant();
        // The radiant end is fully transparent, so the line fades in from tail to head.
        bufferBuilder.addVertex(matrix, (float) radiant.x, (float) radiant.y, (float) radiant.z)
                .setColor(0f, 0f, 0f, 0f);
        RenderUtils.nextVertex(bufferBuilder);
        // getPosition returns a unit vector, so it is scaled to the same DEPTH as the radiant.
        Vector3d end = getPosition(time).mul(SkyRenderer.DEPTH);
        float v = Astrocraft.getVisibility();
        bufferBuilder.addVertex(matrix, (float) end.x, (float) end.y, (float) end.z)
                .setColor((float) color.x, (float) color.y, (float) color.z, (float) (alpha * alpha) * v * v);
        RenderUtils.nextVertex(bufferBuilder);
    }

    public void renderTriangle(BufferBuilder bufferBuilder, Matrix4f matrix, double time) {
        if (!isBegun(time) || alpha < THRESHOLD) return;
        Vector3d radiant = getRadiant();
        Vector3d color = getColor();
        bufferBuilder.addVertex(matrix, (float) radiant.x, (float) radiant.y, (float) radiant.z)
                .setColor(0f, 0f, 0f, 0f);
        RenderUtils.nextVertex(bufferBuilder);

        Vector3d end = getPosition(time);
        // The cross product of radiant and head is perpendicular to the plane of the trail, which
        // gives the sideways offset for the triangle's base. Its length includes DEPTH because the
        // radiant is already scaled.
        Vector3d cross = new Vector3d(radiant).cross(end);
        // Width grows as alpha nears 1: alpha 0.999 gives cbrt(0.001) = 0.1, so the factor is
        // 5e-5, ten times WIDTH.
        cross.mul(WIDTH / Math.cbrt(1 - alpha));

        // Both base corners are pushed back onto the sphere at DEPTH, forming a wedge from the
        // transparent radiant to a coloured head edge.
        Vector3d end1 = new Vector3d(end).add(cross).normalize().mul(SkyRenderer.DEPTH);
        Vector3d end2 = new Vector3d(end).sub(cross).normalize().mul(SkyRenderer.DEPTH);
        float v = Astrocraft.getVisibility();
        bufferBuilder.addVertex(matrix, (float) end1.x, (float) end1.y, (float) end1.z).setColor((float) color.x, (float) color.y, (float) color.z, (float) (alpha * alpha) * v * v);
        RenderUtils.nextVertex(bufferBuilder);
        bufferBuilder.addVertex(matrix, (float) end2.x, (float) end2.y, (float) end2.z).setColor((float) color.x, (float) color.y, (float) color.z, (float) (alpha * alpha) * v * v);
        RenderUtils.nextVertex(bufferBuilder);
    }
}
