package mod.lwhrvw.astrocraft;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import mod.lwhrvw.astrocraft.meteors.Meteor;
import mod.lwhrvw.astrocraft.meteors.MeteorGenerator;
import mod.lwhrvw.astrocraft.utils.RenderUtils;

import org.joml.Matrix4f;

/**
 * The per-update set-up kept from the first star renderer, and the line pass that draws the meteors.
 */
public class StarOld {

    /**
     * Set up the point of view for this update. The observer's point is placed by PlanetManager,
     * whose PlanetSurface reads the player on every renderAll, so nothing is kept here.
     */
    public static void setCameraPoint() {
    }

    /**
     * Start a new render: the live stars are rebuilt on every update.
     */
    public static void initRenderer() {
        StarRenderer.initLiveStars();
    }

    /**
     * Draw the current night's meteors at the current world time: faint ones as lines, the
     * brightest as triangles. Meteors that have not begun or have finished add nothing.
     * @param bufferBuilder The last buffer builder, handed on to setupBuffer
     * @param matrix The matrix that transforms from Earth-centered equatorial coordinates to view space
     */
    public static void renderLines(BufferBuilder bufferBuilder, Matrix4f matrix) {
        if (!Astrocraft.CONFIG.enableMeteors) return;
        double time = Astrocraft.getWorldTime();

        RenderSystem.setShader(RenderUtils.getPositionColorProgram());
        // The meteors fade with visibility through their own alpha.
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderUtils.useBlend(false, false);

        BufferBuilder lines = RenderUtils.setupBuffer(bufferBuilder, VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.POSITION_COLOR);
        for (Meteor meteor : MeteorGenerator.getMeteors()) {
            if (!meteor.isFinished(time)) meteor.renderLine(lines, matrix, time);
        }
        draw(lines);

        BufferBuilder triangles = RenderUtils.setupBuffer(lines, VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_COLOR);
        for (Meteor meteor : MeteorGenerator.getMeteors()) {
            if (!meteor.isFinished(time)) meteor.renderTriangle(triangles, matrix, time);
        }
        draw(triangles);
    }

    // build returns null when no vertices were added, and then nothing is drawn.
    private static void draw(BufferBuilder bufferBuilder) {
        MeshData built = bufferBuilder.build();
        if (built != null) {
            BufferUploader.drawWithShader(built);
        }
    }
}
