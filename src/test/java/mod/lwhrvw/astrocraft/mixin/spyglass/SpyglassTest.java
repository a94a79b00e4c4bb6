/*
 * Scopes in at midnight after a fresh start and checks the spyglass: scrolling changes the zoom,
 * and MixinMouse either consumes a scroll or passes it to the game. Further tests cover mouse
 * sensitivity from the field-of-view modifier, and how the sky holds still while the scoped static
 * star buffer brightens and is culled.
 */
package mod.lwhrvw.astrocraft.mixin.spyglass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.MeshData;

import example.Host;

import mod.lwhrvw.astrocraft.Astrocraft;
import mod.lwhrvw.astrocraft.SkyRenderer;
import mod.lwhrvw.astrocraft.SpyglassManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundEvents;

import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The spyglass: scroll zoom, the field of view, the frozen sky and the star buffers while scoping. */
class SpyglassTest {
    @BeforeEach
    void scopeAtMidnight() {
        Host.start();
        Host.enterWorld(42L, 18000);
        // Two frames take up the seed and dimension reloads before scoping.
        Host.frame();
        Host.frame();
        Host.scope(true);
    }

    @Test
    void scrollZoomsTheFieldOfView() {
        Host.scroll(1);
        // Zoom starts at 10 and one step in gives 10^1.2 ≈ 15.85, so each step adds 0.2 to its
        // base-10 logarithm.
        assertEquals(Math.pow(10, 1.2), SpyglassManager.getZoom(), 1e-3);
        assertEquals(SpyglassManager.getZoom(), Astrocraft.calcSpyglassZoom(), 1e-6);
        assertTrue(Minecraft.getInstance().player.playedSounds.contains(SoundEvents.SPYGLASS_USE));
        for (int i = 0; i < 20; i++) Host.scroll(1);
        // Twenty-one steps would pass 10^5, so the zoom is held at 500.
        assertEquals(500, SpyglassManager.getZoom(), 1e-2);

        // Leaving the spyglass resets the zoom once a frame has run without it.
        Host.scope(false);
        Host.frame();
        Host.scope(true);
        assertEquals(10, SpyglassManager.getZoom(), 1e-4);

        int[] passedOn = {0};
        Operation<Void> game = args -> {
            passedOn[0]++;
            return null;
        };
        MixinMouse mouse = new MixinMouse();
        // Scrolling in is handled here and not passed on.
        mouse.onMouseScroll(0, 0, 1, game);
        assertEquals(0, passedOn[0]);
        // The first step out undoes the step in; only the second, made at zoom 10, counts.
        mouse.onMouseScroll(0, 0, -1, game);
        mouse.onMouseScroll(0, 0, -1, game);
        assertEquals(1, passedOn[0], "scrolling out at the minimum zoom is the game's");
    }

    @Test
    void mouseSensitivityFollowsTheZoom() {
        Minecraft.getInstance().player = new LocalPlayer() {
            @Override
            public float getFieldOfViewModifier() {
                return 0.05f; // 20x
            }
        };
        Minecraft.getInstance().player.setScoping(true);
        MixinMouse mouse = new MixinMouse();
        // At 20x one handler halves the sensitivity and the other doubles it.
        assertEquals(0.5, mouse.modifySensitivityE(1), 1e-6);
        assertEquals(2, mouse.modifySensitivityF(1), 1e-6);
    }

    @Test
    void scopingFreezesTheSkyAndDeepensTheStarBuffers() {
        Host.scope(false);
        Host.frame();
        MeshData nakedEye = RenderSystem.DRAWS.get(0).mesh();

        Host.scope(true);
        // With culling off the scoped buffer keeps every star, so only brightness differs.
        Astrocraft.CONFIG.enableSpyglassCulling = false;
        Host.frame();
        Matrix4f frozen = new Matrix4f(SkyRenderer.getEquatorialMatrix());
        MeshData scoped = RenderSystem.DRAWS.get(0).mesh();
        assertEquals(nakedEye.vertexCount(), scoped.vertexCount());
        assertTrue(light(scoped) > light(nakedEye), "the magnitude bonus brightens the stars");

        Astrocraft.CONFIG.enableSpyglassCulling = true;
        // 500 ticks later, with culling back on, the buffer shrinks while the equatorial matrix
        // stays equal to the one captured in the first scoped frame.
        Host.setTime(18500);
        Host.frame();
        assertTrue(RenderSystem.DRAWS.get(0).mesh().vertexCount() < scoped.vertexCount() / 2, "culled to the viewed region");
        assertTrue(frozen.equals(SkyRenderer.getEquatorialMatrix(), 1e-6f));
    }

    private static double light(MeshData mesh) {
        // Total colour over all vertices, as a rough measure of star brightness.
        return mesh.vertices().stream().mapToDouble(v -> v.r() + v.g() + v.b()).sum();
    }
}
