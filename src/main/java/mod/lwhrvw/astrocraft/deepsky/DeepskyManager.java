package mod.lwhrvw.astrocraft.deepsky;

import java.util.ArrayList;

import mod.lwhrvw.astrocraft.Astrocraft;
import mod.lwhrvw.astrocraft.LightingManager;
import mod.lwhrvw.astrocraft.SpyglassManager;
import mod.lwhrvw.astrocraft.StarRenderer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Matrix4f;

public class DeepskyManager {

    /**
     * The loaded deepsky objects.
     */
    private static Iterable<DeepskyObject> objects = new ArrayList<>();
    /**
     * Set on each render, so useTextureBrightness returns 0 until the first render call.
     */
    private static float baseBrightness = 0.0F;

    public static void loadBackground(ResourceManager manager, ResourceLocation backgroundID) {
        // Replaces the whole set. Objects loaded earlier are dropped.
        objects = DSOLoader.loadBackground(manager, backgroundID);
    }

    public static float useTextureBrightness(double magnitude, double area) {
        // Flux per unit area, then a cube root to compress the range. Example: magnitude 5, area
        // 100 gives 1e-4, cube root about 0.046. An area of zero or less gives 0.
        double surfaceFlux = area > 0.0D ? Math.pow(10.0D, -0.4D * magnitude) / area : 0.0D;
        return baseBrightness * (float)Math.cbrt(surfaceFlux);
    }

    /**
     * @return All of the loaded sky objects.
     */
    public static Iterable<DeepskyObject> getObjects() {
        return objects;
    }

    /**
     * For each deepsky object (e.g., a skybox or nebula), as long as it is at least one star large,
     * prepare its rendering and draw it.
     * @param matrix The matrix that transforms from Earth-centered equatorial coordinates to view space
     */
    public static void render(Matrix4f matrix) {
        baseBrightness = 0.02F * Astrocraft.CONFIG.deepskyBrightness * Astrocraft.CONFIG.magnitudeLimit / 10.0F * LightingManager.getDeepskyVisibility();
        double bonus = SpyglassManager.getMagnitudeBonus();
        float scale = (float) SpyglassManager.getZoom();
        for (DeepskyObject dso : getObjects()) {
            // Skips an object whose zoomed area is smaller than the square of the star resolution.
            if (dso.getArea() * scale * scale >= StarRenderer.getResolution() * StarRenderer.getResolution()) {
                dso.render(matrix, scale, bonus);
            }
        }
    }
}
