/*
 * Mixin into the game renderer that stops updateFovMultiplier partway through its body.
 */
package mod.lwhrvw.astrocraft.mixin.spyglass;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public class MixinGameRenderer {
    /*
     * Disables spyglass-related changes to rendered FOV.
     */

    @Inject(
            method = "updateFovMultiplier",
            at = @At(value = "FIELD", ordinal = 8),
            cancellable = true
    )
    public void disableFovClamping(CallbackInfo ci) {
        // Cancelling at the ninth field access (ordinal 8) returns early, so nothing after that
        // point in the method runs.
        ci.cancel();
    }
}
