package mod.lwhrvw.astrocraft.mixin;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import mod.lwhrvw.astrocraft.Astrocraft;
import mod.lwhrvw.astrocraft.SkyRenderer;
import mod.lwhrvw.astrocraft.StarRenderer;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Changes to the sky pass of the level renderer.
 */
@Mixin(LevelRenderer.class)
public class MixinWorldRenderer {
    /**
     * Draws the sky objects each frame in place of the vanilla sun, moon and stars. The sky colour and the fog are
     * drawn by the game before this point, shaded by the other mixins.
     */
    @Inject(method = "renderSky",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/multiplayer/ClientLevel;getRainLevel(F)F"),
            cancellable = true)
    public void renderSkyObjects(Matrix4f frustumMatrix, Matrix4f projectionMatrix, float partialTick, Camera camera,
            boolean isFoggy, Runnable skyFogSetup, CallbackInfo ci) {
        PoseStack matrices = new PoseStack();
        matrices.mulPose(frustumMatrix);
        SkyRenderer.calcPositionMatrices(matrices);

        // The matrices come first, because the reloads light the sky from the bodies' directions.
        if (Astrocraft.shouldReloadConfig()) Astrocraft.loadConfigData();
        if (Astrocraft.shouldReloadDynamics()) Astrocraft.loadRenderData();

        StarRenderer.drawAll(SkyRenderer.getEquatorialMatrix(), projectionMatrix, GameRenderer.getPositionColorShader());
        SkyRenderer.renderMain();

        // The rest of the vanilla pass is skipped, so its closing render state is restored here.
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(true);
        ci.cancel();
    }
}
