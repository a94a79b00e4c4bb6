package mod.lwhrvw.astrocraft.mixin.spyglass;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import mod.lwhrvw.astrocraft.Astrocraft;
import mod.lwhrvw.astrocraft.SpyglassManager;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Changes to the mouse scroll-wheel input handler.
 */
@Mixin(MouseHandler.class)
public class MixinMouse {

    @WrapMethod(method = "onMouseScroll")
    public void onMouseScroll(long window, double horizontal, double vertical, Operation<Void> original) {
        // Vanilla scrolling runs unless zoom is enabled, the spyglass is in use and
        // SpyglassManager consumes the scroll. onMouseScroll is only called when the first two
        // conditions hold.
        if (!Astrocraft.CONFIG.enableSpyglassZoom || !SpyglassManager.isInUse() || !SpyglassManager.onMouseScroll(vertical)) {
            original.call(window, horizontal, vertical);
        }
    }


    /**
     * Scales the mouse sensitivity during spyglass use. The value matches the mouseSensitivity option when scope
     * magnification equals 10x; otherwise, the mouse sensitivity is proportional to the magnification.
     */
    @ModifyVariable(method = "updateMouse",
            ordinal = 3,
            at = @At("STORE")
    )
    public double modifySensitivityE(double d) {
        if (SpyglassManager.isInUse()) {
            // At 10x zoom the value is unchanged. Example: at 20x it becomes d * 10 / 20, which is
            // half.
            d /= SpyglassManager.getZoom();
            d *= 10;
        }
        return d;
    }


    /**
     * This has a similar effect to the above method.
     */
    @ModifyVariable(method = "updateMouse",
            ordinal = 4,
            at = @At("STORE")
    )
    public double modifySensitivityF(double e) {
        if (SpyglassManager.isInUse()) {
            // This is the inverse scaling of the value above. Example: at 20x zoom it becomes e *
            // 20 / 10, which is double.
            e *= SpyglassManager.getZoom();
            e /= 10;
        }
        return e;
    }
}
