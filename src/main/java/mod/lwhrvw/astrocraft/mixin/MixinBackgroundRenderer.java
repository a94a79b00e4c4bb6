package mod.lwhrvw.astrocraft.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import mod.lwhrvw.astrocraft.LightingManager;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Changes to the code that handles the background of the overworld.
 */
@Mixin(FogRenderer.class)
public class MixinBackgroundRenderer {
    /**
     * All three injections target this same method.
     */
    @Unique private static final String RENDER_METHOD = "render";

    // Replaces the sky angle used for the fog with the sunset altitude. //
    @WrapOperation(
            method = RENDER_METHOD,
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/world/ClientWorld;getSkyAngle(F)F")
    )
    private static float modifyFogSkyAngle(ClientLevel world, float tickDelta, Operation<Float> original) {
        // The vanilla sky angle and tickDelta are ignored, and the wrapped operation is never
        // called.
        return LightingManager.getSunsetAltitude();
    }

    // Replaces the fog brightness with the shaded value. //
    @ModifyVariable(
            method = RENDER_METHOD,
            index = 12,
            at = @At("STORE")
    )
    private static float modifyFogColor(float original) {
        // The index names a local slot in the target method, so it must follow that method's local
        // variable layout.
        return LightingManager.getFogBrightness();
    }

    // Applies the shaded sky brightness to the sunset component of the fog. //
    @ModifyVariable(
            method = RENDER_METHOD,
            index = 18,
            at = @At(value = "STORE", ordinal = 1)
    )
    private static float modifySunsetFog(float original) {
        // Only the second store to this slot (ordinal 1) is replaced; the first keeps its vanilla
        // value.
        return LightingManager.getSkyBrightness();
    }
}
