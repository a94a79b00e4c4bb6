package mod.lwhrvw.astrocraft;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.vertex.PoseStack;

import example.Host;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class LightingTest {
    // Sky brightness from the Sun alone, turned down from the zenith by the given angle
    static float sky(float fromNadir) {
        LightingManager.reset();
        LightingManager.addLight(new Matrix4f().rotateX((float) Math.toRadians(fromNadir)), -26.74, 0);
        return LightingManager.getSkyBrightness();
    }

    @Test
    void skyBrightnessFollowsTheChosenCurve() {
        Host.enterWorld(0, 6000);
        SkyRenderer.calcPositionMatrices(new PoseStack());
        // On the horizon: 0.5 x skyLightMultiplier, on either curve
        assertEquals(0.6, sky(90), 1e-4);
        // 12 degrees below it
        assertEquals(1.2 * (0.015 + 2.5 / 14.5 * 0.485), sky(78), 1e-4);
        LightingManager.options.curveMode = LightingManager.LightingConfig.Mode.REALISTIC;
        assertEquals(0.6, sky(90), 1e-4);
        assertEquals(1.2 * 0.04, sky(78), 1e-4);
    }
}
