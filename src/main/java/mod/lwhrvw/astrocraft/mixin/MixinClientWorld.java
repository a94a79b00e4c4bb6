package mod.lwhrvw.astrocraft.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import mod.lwhrvw.astrocraft.Astrocraft;
import mod.lwhrvw.astrocraft.LightingManager;
import mod.lwhrvw.astrocraft.config.AstrocraftConfig;

import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Changes to the code that handles the sky and block light levels of the overworld.
 */
@Mixin(ClientLevel.class)
public class MixinClientWorld {
    @Unique private static final AstrocraftConfig CONFIG = Astrocraft.CONFIG;

    @Unique private float skyAngle;
    @Unique private float customStarsSkyAngle;

    /**
     * Injected into {@link ClientLevel#getSkyColor(Vec3, float)}; replaces the {@code f} (float) value (the sky
     * brightness) with the shaded value determined by Astrocraft.
     *
     * @param f The original sky brightness value defined by a cosine curve.
     * @return The shaded brightness value for the sky, which will apply to color and sky overlay transparency.
     */
    @ModifyVariable(method = "getSkyColor",
            ordinal = 2,
            at = @At(value = "STORE", ordinal = 1))
    private float modifySkyBrightness(float f) {
        // Targets the third float local (ordinal 2) at its second store. The original value is
        // discarded.
        return LightingManager.getSkyBrightness();
    }


    /**
     * Injected into {@link ClientLevel#getCloudsColor(float)}; replaces the {@code f} (float) value (the sky brightness)
     * with the shaded value determined by Astrocraft.
     *
     * @param f The original sky brightness value defined by a cosine curve.
     * @return The shaded brightness value for the clouds.
     */
    @ModifyVariable(method = "getCloudsColor",
            ordinal = 2,
            at = @At(value = "STORE", ordinal = 0))
    private float modifyCloudBrightness(float f) {
        // Targets the third float local at its first store, so clouds use the same brightness as
        // the sky.
        return LightingManager.getSkyBrightness();
    }


    /**
     * Replaces the vanilla behavior of rendering the stars when the sky darkens.
     *
     * @param tickDelta The time delta between ticks.
     * @return The brightness value to render the stars at.
     */
    public float getStarBrightness(float tickDelta) {
        return LightingManager.getStarVisibility();
    }

    public float getStarBrightness$connector_disabled$1(float tickDelta) {
        // Calls under this name return the same star visibility as getStarBrightness.
        return getStarBrightness(tickDelta);
    }


    /**
     * Converts the shaded block brightness value into the value used for block light.
     *
     * @param f The original sky brightness value defined by a cosine curve.
     * @return One minus the shaded block brightness.
     */
    @ModifyVariable(method = "getSkyBrightness",
            ordinal = 2,
            at = @At(value = "STORE", ordinal = 0))
    public float modifyBlockBrightness(float f) {
        // The value is inverted. Example: a block brightness of 0.3 stores 0.7.
        return 1 - LightingManager.getBlockBrightness();
    }


    /**
     * Changes the lowest brightness level in the sky to match the Ambient Light config option.
     */
    @ModifyReturnValue(
            method = "getSkyBrightness",
            at = @At("RETURN")
    )
    public float modifyAmbientBrightness(float brightness) {
        // Maps the vanilla range 0.2 to 1 onto 0 to 1, then onto ambientLight to 1. Example: an
        // ambient light of 20 and a brightness of 0.6 give raw 0.5, and the result is 0.5 * 0.8 +
        // 0.2 = 0.6.
        float raw = (brightness - 0.20f) / 0.80f;
        // The config value is a percentage.
        float ambientLight = 0.01f * Astrocraft.CONFIG.lightingOptions.ambientLight;
        return raw * (1 - ambientLight) + ambientLight;
    }
}
