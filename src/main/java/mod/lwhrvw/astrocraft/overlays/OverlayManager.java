/*
 * Holds the sky overlays and draws them together into one line buffer each frame. load must run
 * first to read the constellation data and build the four grids from their config options; until
 * then render finds the fields null and skips them. render sets the shader state, lets each
 * overlay append vertex pairs, and then uploads and draws the whole batch in one call.
 */
package mod.lwhrvw.astrocraft.overlays;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import mod.lwhrvw.astrocraft.Astrocraft;
import mod.lwhrvw.astrocraft.utils.RenderUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class OverlayManager {
    private static ConstellationOverlay constellations;
    private static GridOverlay azimuthal;       // Axes: Horizon (Altitude and Azimuth)
    private static GridOverlay equatorial;      // Axes: Celestial Equator (Dec and RA)
    private static GridOverlay ecliptic;        // Axes: Ecliptic (Ecliptic Longitude and Latitude)
    private static GridOverlay galactic;        // Axes: Galactic Equator (Galactic Latitude and Longitude)

    public static void load(ResourceManager manager) {
        constellations = new ConstellationOverlay(manager, ResourceLocation.parse("astrocraft:overlays/constellations.json"));
        azimuthal = new GridOverlay(Astrocraft.CONFIG.azimuthalGridOptions, GridOverlay::getAzimuthalMatrix);
        equatorial = new GridOverlay(Astrocraft.CONFIG.equatorialGridOptions, GridOverlay::getEquatorialMatrix);
        ecliptic = new GridOverlay(Astrocraft.CONFIG.eclipticGridOptions, GridOverlay::getEclipticMatrix);
        galactic = new GridOverlay(Astrocraft.CONFIG.galacticGridOptions, GridOverlay::getGalacticMatrix);
    }

    public static void render() {
        // DEBUG_LINES pairs up vertices, matching the two vertices each Line.render adds.
        BufferBuilder bufferBuilder = RenderUtils.setupBuffer(null, VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.POSITION_COLOR);

        RenderSystem.setShader(RenderUtils.getPositionColorProgram());
        float v = Astrocraft.getVisibility();
        // The shader colour multiplies every vertex colour by the visibility, dimming all overlays
        // together. Alpha stays at 1.
        RenderSystem.setShaderColor(v, v, v, 1);
        RenderUtils.useBlend(false, false);

        // Constellations are gated by the config here, while the grids check their own showCircle
        // and showGrid options.
        if (constellations != null && Astrocraft.CONFIG.showConstellations) {
            constellations.render(bufferBuilder);
        }
        if (azimuthal != null) {
            azimuthal.render(bufferBuilder);
        }
        if (equatorial != null) {
            equatorial.render(bufferBuilder);
        }
        if (ecliptic != null) {
            ecliptic.render(bufferBuilder);
        }
        if (galactic != null) {
            galactic.render(bufferBuilder);
        }

        // build returns null when no vertex was added, for example with every overlay turned off,
        // and drawing is then skipped.
        MeshData built = bufferBuilder.build();
        if (built != null) {
            BufferUploader.drawWithShader(built);
        }
    }
}
