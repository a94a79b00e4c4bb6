/*
 * Checks three small helpers on fixed inputs: a linear curve that holds its end values beyond its
 * knots, sine and cosine in degrees, and colour conversions from hex, colour index and temperature
 * that run from blue-white to orange-red and stay within 0..1.
 */
package mod.lwhrvw.astrocraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import mod.lwhrvw.astrocraft.config.CurveConfig;
import mod.lwhrvw.astrocraft.utils.ColorUtils;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class RulesTest {
    @Test
    void curveInterpolatesAndHoldsItsEnds() {
        // Knots at x = -1, 0 and 2 carry 3, 1 and 2: x = -0.5 is halfway from 3 to 1, giving 2,
        // and x = 1 is halfway from 1 to 2, giving 1.5.
        CurveConfig curve = new CurveConfig(List.of(-1., 0., 2.), List.of(3., 1., 2.), CurveConfig.INTERPOLATION.LINEAR);
        assertEquals(3, curve.get(-5));
        assertEquals(2, curve.get(-0.5));
        assertEquals(1, curve.get(0));
        assertEquals(1.5, curve.get(1));
        assertEquals(2, curve.get(9));
    }

    @Test
    void trigTakesDegrees() {
        assertEquals(0.5, MathFuncs.sin(30), 1e-12);
        assertEquals(-1, MathFuncs.cos(180), 1e-12);
    }

    @Test
    void coloursRunFromBlueWhiteToOrangeRed() {
        // Each hex byte is divided by 255, so 0xFF gives 1 and 0x80 gives 128/255.
        assertEquals(new Vector3f(1, 128 / 255f, 0), ColorUtils.fromHex(0xFF8000));
        Vector3f hot = ColorUtils.fromIndex(-0.3);
        assertTrue(hot.z == 1 && hot.x < hot.y && hot.x > 0.6, hot::toString);
        for (Vector3f white : List.of(ColorUtils.fromIndex(0.3), ColorUtils.fromTemperature(5800))) {
            assertTrue(white.x > 0.85 && white.y > 0.85 && white.z > 0.85, white::toString);
        }
        Vector3f orange = ColorUtils.fromTemperature(3000);
        assertTrue(orange.x == 1 && orange.y > 0.6 && orange.y < 0.8 && orange.z < 0.5, orange::toString);
        Vector3f red = ColorUtils.fromIndex(2);
        assertTrue(red.x == 1 && red.y < 0.75 && red.z < 0.5, red::toString);
        // Held in 0..1 at the extremes
        Vector3f cold = ColorUtils.fromTemperature(500), blue = ColorUtils.fromTemperature(1e6);
        assertTrue(cold.z == 0 && cold.y >= 0 && blue.x > 0 && blue.z == 1, cold + " " + blue);
    }
}
