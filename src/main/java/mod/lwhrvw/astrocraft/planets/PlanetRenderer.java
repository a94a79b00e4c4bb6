package mod.lwhrvw.astrocraft.planets;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.MeshData;

import mod.lwhrvw.astrocraft.Astrocraft;
import mod.lwhrvw.astrocraft.LightingManager;
import mod.lwhrvw.astrocraft.SpyglassManager;
import mod.lwhrvw.astrocraft.StarRenderer;
import mod.lwhrvw.astrocraft.utils.RenderUtils;

import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws the disks of the bodies large enough to be resolved; smaller ones are left to the star buffers.
 */
public class PlanetRenderer {
    private static final ResourceLocation SUNSPOT = ResourceLocation.fromNamespaceAndPath(Astrocraft.MOD_ID, "sunspot");
    /**
     * The north ecliptic pole in the model frame, which a star's sunspot latitudes are measured from.
     */
    private static final Vector3f NORTH = new Vector3f((float) -Math.cos(Math.toRadians(23.45)), 0, (float) Math.sin(Math.toRadians(23.45)));

    /**
     * @param bufferBuilder An open POSITION_COLOR quad batch, built and drawn here
     * @param equatorial    The equatorial matrix of SkyRenderer
     */
    public static void renderAll(BufferBuilder bufferBuilder, Matrix4f equatorial) {
        double zoom = SpyglassManager.getZoom();
        StarBody star = PlanetManager.getHomeStar();
        Vector3f starDir = null;

        // Sunspots come first: they clear the alpha that the star's disk is then weighted by. They are
        // drawn while the batch is still empty, as they use batches of their own.
        for (PlanetManager.Sighting sighting : PlanetManager.getSightings()) {
            if (sighting.body() != star) continue;
            starDir = sighting.dir();
            if (isResolved(sighting, zoom)) {
                RenderSystem.setShader(RenderUtils.getPositionTexProgram());
                RenderUtils.setShaderTextureWithName(SUNSPOT);
                // Made anew from the seed for each draw: its spots draw from its random, so this replays them
                new SunspotRenderer(Astrocraft.getSeed()).render(aim(equatorial, starDir, NORTH), (float) Math.toRadians(sighting.radius()));
            }
        }

        Vector3f visibility = new Vector3f(LightingManager.getDiskVisibility());
        for (PlanetManager.Sighting sighting : PlanetManager.getSightings()) {
            ModelManager.Model model = ModelManager.getModel(sighting.body().getModelID());
            if (!isResolved(sighting, zoom) || model == null) continue;
            // A star is lit all over, so any side may face "toward the star"
            Vector3f up = sighting.body() instanceof StarBody ? NORTH : starDir;
            model.render(bufferBuilder, aim(equatorial, sighting.dir(), up), (float) Math.toRadians(sighting.radius()),
                    sighting.phase(), new Vector3f(sighting.body().getColor()).mul(visibility));
        }

        MeshData mesh = bufferBuilder.build();
        if (mesh != null) {
            RenderSystem.setShader(RenderUtils.getPositionColorProgram());
            // Hidden where sunspots cleared the alpha, and hiding the deep sky drawn after
            RenderUtils.useBlend(true, true);
            BufferUploader.drawWithShader(mesh);
        }
    }

    /**
     * @return Whether the body's disk is wider than the smallest star at the current zoom
     */
    private static boolean isResolved(PlanetManager.Sighting sighting, double zoom) {
        return sighting.radius() * zoom > StarRenderer.getResolution();
    }

    /**
     * @return The matrix turned so that local -Y points along dir and local +X toward up
     */
    private static Matrix4f aim(Matrix4f equatorial, Vector3f dir, Vector3f up) {
        Vector3f x = new Vector3f(up).sub(new Vector3f(dir).mul(dir.dot(up))).normalize();
        Vector3f y = new Vector3f(dir).negate();
        return new Matrix4f(equatorial).mul(new Matrix4f(new Matrix3f(x, y, new Vector3f(x).cross(y))));
    }
}
