// The example, and the host that the tests share: it plays the part of Fabric Loader and the game, as far as the
// mod needs, and no more. Mixins are not woven here, so the host calls their handlers where the game would.
package example;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.MeshData;

import java.util.LinkedHashMap;
import java.util.Map;

import mod.lwhrvw.astrocraft.Astrocraft;
import mod.lwhrvw.astrocraft.LightingManager;
import mod.lwhrvw.astrocraft.SpyglassManager;
import mod.lwhrvw.astrocraft.StarRenderer;
import mod.lwhrvw.astrocraft.deepsky.DeepskyManager;
import mod.lwhrvw.astrocraft.mixin.MixinBiomeAccess;
import mod.lwhrvw.astrocraft.mixin.MixinClientWorld;
import mod.lwhrvw.astrocraft.mixin.MixinWorldRenderer;
import mod.lwhrvw.astrocraft.mixin.spyglass.MixinClientPlayer;
import mod.lwhrvw.astrocraft.mixin.spyglass.MixinMouse;
import mod.lwhrvw.astrocraft.planets.PlanetManager;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.world.level.biome.BiomeManager;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public class Host {
    private static final MixinWorldRenderer SKY_PASS = new MixinWorldRenderer();
    private static final MixinMouse MOUSE = new MixinMouse();
    private static final Matrix4f PROJECTION = new Matrix4f().perspective((float) Math.toRadians(70), 16f / 9f, 0.05f, 1000f);

    /** What Mixin makes of the biome manager with the mod's accessor. */
    public static class WovenBiomeManager extends BiomeManager implements MixinBiomeAccess {
        public WovenBiomeManager(long seed) {
            super(seed);
        }

        @Override
        public long getSeed() {
            return biomeZoomSeed;
        }
    }

    /** What Mixin makes of the level with the mod's star brightness. */
    public static class WovenLevel extends ClientLevel {
        private final MixinClientWorld levelMixin = new MixinClientWorld();

        public WovenLevel(long seed, String dimension) {
            super(new WovenBiomeManager(seed), dimension);
        }

        @Override
        public float getStarBrightness(float partialTick) {
            return levelMixin.getStarBrightness(partialTick);
        }
    }

    /** What Mixin makes of the player with the mod's field-of-view mixin. */
    public static class WovenPlayer extends LocalPlayer {
        private final MixinClientPlayer fovMixin = new MixinClientPlayer();

        @Override
        public float getFieldOfViewModifier() {
            return fovMixin.modifySpyglassFov(super.getFieldOfViewModifier());
        }
    }

    /** Game start: the loader calls the entrypoint, then the game loads the resources and fires the reload listeners. */
    public static void start() {
        new Astrocraft().onInitialize();
        ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).reload(new ClasspathResourceManager());
    }

    /** Joins a world: an overworld level with the seed and day time, and a player standing at sea level. */
    public static void enterWorld(long seed, long dayTime) {
        Minecraft client = Minecraft.getInstance();
        client.level = new WovenLevel(seed, "minecraft:overworld");
        client.level.setDayTime(dayTime);
        client.player = new WovenPlayer();
        client.player.setPos(0, 64, 0);
        client.setCameraEntity(client.player);
    }

    public static void setTime(long dayTime) {
        Minecraft.getInstance().level.setDayTime(dayTime);
    }

    public static void scope(boolean scoping) {
        Minecraft.getInstance().player.setScoping(scoping);
    }

    /** A mouse wheel step, through the mod's wrapper of the game's scroll handler. */
    public static void scroll(double vertical) {
        MOUSE.onMouseScroll(0L, 0, vertical, args -> {
            System.out.println("  scroll passed on to the game");
            return null;
        });
    }

    /** One frame's sky pass, looking at the southern horizon: RenderSystem.DRAWS holds what it drew. */
    public static void frame() {
        RenderSystem.DRAWS.clear();
        SKY_PASS.renderSkyObjects(new Matrix4f(), PROJECTION, 0, new Camera(), false, () -> { }, new CallbackInfo("renderSky", true));
    }

    public static void main(String[] args) {
        start();
        System.out.println("Deep-sky objects loaded: " + DeepskyManager.getObjects().spliterator().getExactSizeIfKnown());
        enterWorld(20261217L, 6000);
        report("Noon", 6000);
        report("Dusk", 12500);
        report("Midnight", 18000);
        scope(true);
        for (int i = 0; i < 3; i++) scroll(1);
        report("Midnight, scoping", 18000);
    }

    private static void report(String title, long dayTime) {
        setTime(dayTime);
        frame();
        System.out.printf("%s (day time %d)%n", title, dayTime);
        System.out.printf("  sky %.3f, block %.3f, fog %.3f, star visibility %.3f, sunset altitude %.3f%n",
                LightingManager.getSkyBrightness(), LightingManager.getBlockBrightness(), LightingManager.getFogBrightness(),
                LightingManager.getStarVisibility(), LightingManager.getSunsetAltitude());
        System.out.printf("  bodies of the solar system seen: %d%n", PlanetManager.getSightings().size());
        if (Astrocraft.isUsingSpyglass()) System.out.printf("  spyglass zoom %.1f%n", SpyglassManager.getZoom());
        // The sky pass draws the three star buffers first.
        for (int i = 0; i < 3; i++) {
            System.out.printf("  %s star buffer: %d vertices%n", StarRenderer.Level.values()[2 - i], RenderSystem.DRAWS.get(i).mesh().vertexCount());
        }
        Map<String, int[]> draws = new LinkedHashMap<>();
        for (RenderSystem.Draw draw : RenderSystem.DRAWS.subList(3, RenderSystem.DRAWS.size())) {
            MeshData mesh = draw.mesh();
            String key = mesh.mode() + " " + mesh.format() + " " + draw.shader() + (draw.texture() != null && mesh.format().toString().contains("TEX") ? " " + draw.texture() : "");
            int[] count = draws.computeIfAbsent(key, k -> new int[2]);
            count[0]++;
            count[1] += mesh.vertexCount();
        }
        draws.forEach((key, count) -> System.out.printf("  %d draw(s) %s: %d vertices%n", count[0], key, count[1]));
    }
}
