/*
 * Drives whole frames through the host and checks the sky pass: the three star buffers come first
 * in each frame's draws, followed by the planet, deep-sky and line passes. Buffers are compared by
 * identity to see when they were rebuilt, the static one on a seed or dimension change and the
 * dynamic one at updateTime boundaries. The mixins' lighting handlers are called directly and must
 * return LightingManager's values.
 */
package mod.lwhrvw.astrocraft.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import example.Host;

import java.lang.reflect.Method;

import mod.lwhrvw.astrocraft.Astrocraft;
import mod.lwhrvw.astrocraft.LightingManager;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The per-frame sky pass and the lighting handed back to the game. */
class SkyHookTest {
    @BeforeAll
    static void startGame() {
        Host.start();
        Host.enterWorld(42L, 6000);
        // The new seed is reported on the first frame, the new dimension on the second.
        Host.frame();
        Host.frame();
    }

    // The three star buffers are the first draws of a frame: STATIC, DYNAMIC, LIVE.
    private static MeshData starBuffer(int level) {
        return RenderSystem.DRAWS.get(level).mesh();
    }

    private static boolean drew(VertexFormat.Mode mode, VertexFormat format) {
        // Skips the three star buffers and looks for any later draw of that mode and format.
        return RenderSystem.DRAWS.stream().skip(3).anyMatch(d -> d.mesh().mode() == mode && d.mesh().format() == format);
    }

    @Test
    void frameDrawsStarBuffersAndEveryPass() {
        Host.setTime(6000);
        Host.frame();
        assertTrue(RenderSystem.DRAWS.size() > 3);
        for (int level = 0; level < 3; level++) assertEquals(VertexFormat.Mode.QUADS, starBuffer(level).mode());
        assertTrue(drew(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR), "planet disks");
        assertTrue(drew(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX), "deep sky");
        assertTrue(drew(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.POSITION_COLOR), "horizon circle");
    }

    @Test
    void seedOrDimensionChangeReloadsConfigDataOnce() {
        Host.frame();
        // With nothing changed, the next frame reuses the same static buffer.
        MeshData before = starBuffer(0);
        Host.frame();
        assertSame(before, starBuffer(0));
        Host.enterWorld(43L, 6000);
        Host.frame();
        MeshData reloaded = starBuffer(0);
        assertNotSame(before, reloaded);
        Host.frame();
        assertSame(reloaded, starBuffer(0));
        // Same seed, another dimension: this alone rebuilds the static buffer.
        Minecraft.getInstance().level = new Host.WovenLevel(43L, "minecraft:the_nether");
        Host.frame();
        assertNotSame(reloaded, starBuffer(0));
    }

    @Test
    void dynamicsReloadEveryUpdateTimeTicksOrEveryFrameAtZero() {
        int updateTime = Astrocraft.CONFIG.updateTime;
        // Starting exactly on a multiple of updateTime, the last tick before the next multiple
        // reuses the dynamic buffer and the next multiple rebuilds it.
        Host.setTime(100L * updateTime);
        Host.frame();
        MeshData first = starBuffer(1);
        Host.setTime(100L * updateTime + updateTime - 1);
        Host.frame();
        assertSame(first, starBuffer(1));
        Host.setTime(101L * updateTime);
        Host.frame();
        MeshData next = starBuffer(1);
        assertNotSame(first, next);
        // With updateTime 0, a frame at the same tick still rebuilds it; the setting is put back
        // afterwards.
        Astrocraft.CONFIG.updateTime = 0;
        Host.frame();
        assertNotSame(next, starBuffer(1));
        Astrocraft.CONFIG.updateTime = updateTime;
    }

    @Test
    void lightingIsHandedToTheGame() throws ReflectiveOperationException {
        Host.setTime(6000);
        Host.frame();
        // Handlers get placeholder inputs, so each result must come from LightingManager, not from
        // the argument.
        MixinClientWorld level = new MixinClientWorld();
        assertEquals(LightingManager.getSkyBrightness(), handler(level, "modifySkyBrightness", 0f));
        assertEquals(LightingManager.getSkyBrightness(), handler(level, "modifyCloudBrightness", 0f));
        // The block handler returns one minus the block brightness.
        assertEquals(1 - LightingManager.getBlockBrightness(), level.modifyBlockBrightness(0));
        assertEquals(LightingManager.getStarVisibility(), level.getStarBrightness(0));
        // Ambient light 5%: the game's 0.2 floor maps to 0.05 and its 1.0 stays 1.0.
        assertEquals(0.05f, level.modifyAmbientBrightness(0.2f), 1e-6);
        assertEquals(1f, level.modifyAmbientBrightness(1f), 1e-6);

        MixinBackgroundRenderer fog = new MixinBackgroundRenderer();
        // The fog angle handler takes three arguments; only the float is given, the others are
        // null.
        assertEquals(LightingManager.getSunsetAltitude(), handler(fog, "modifyFogSkyAngle", null, 0f, null));
        assertEquals(LightingManager.getFogBrightness(), handler(fog, "modifyFogColor", 0f));
        assertEquals(LightingManager.getSkyBrightness(), handler(fog, "modifySunsetFog", 0f));
    }

    // Some handlers are private, as the game calls them only through the woven class.
    private static Object handler(Object mixin, String name, Object... args) throws ReflectiveOperationException {
        for (Method method : mixin.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(mixin, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
