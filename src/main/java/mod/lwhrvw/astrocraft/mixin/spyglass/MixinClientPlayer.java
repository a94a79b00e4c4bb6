package mod.lwhrvw.astrocraft.mixin.spyglass;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import mod.lwhrvw.astrocraft.Astrocraft;
import mod.lwhrvw.astrocraft.SpyglassManager;

import net.minecraft.client.player.AbstractClientPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Changes to the player's field of view.
 */
@Mixin(AbstractClientPlayer.class)
public class MixinClientPlayer {
    /**
     * Narrows the spyglass view by the scroll zoom, so the vanilla 10x becomes SpyglassManager's zoom.
     *
     * @param modifier The vanilla field-of-view modifier.
     * @return The modifier, multiplied by the spyglass FOV multiplier while scoping.
     */
    @ModifyReturnValue(method = "getFieldOfViewModifier", at = @At("RETURN"))
    public float modifySpyglassFov(float modifier) {
        if (Astrocraft.CONFIG.enableSpyglassZoom && SpyglassManager.isInUse()) {
            return modifier * SpyglassManager.getFovMultiplier();
        }
        return modifier;
    }
}
