package mod.lwhrvw.astrocraft.utils;

import org.joml.Vector3f;

/**
 * Colour conversions for config colours and star data. Components run from 0 to 1.
 */
public class ColorUtils {

    /**
     * Shared white; callers must copy it before changing it.
     */
    public static final Vector3f WHITE = new Vector3f(1, 1, 1);

    /**
     * @param hex An RGB colour as 0xRRGGBB (any alpha byte is ignored)
     */
    public static Vector3f fromHex(int hex) {
        return new Vector3f((hex >> 16 & 0xFF) / 255f, (hex >> 8 & 0xFF) / 255f, (hex & 0xFF) / 255f);
    }

    /**
     * @param bv The B-V colour index: about -0.3 for blue-white stars, 0.65 for the Sun, 1.5 and
     *           above for orange-red ones
     */
    public static Vector3f fromIndex(double bv) {
        // Ballesteros' black-body fit from colour index to effective temperature
        double t = 4600 * (1 / (0.92 * bv + 1.7) + 1 / (0.92 * bv + 0.62));
        return fromTemperature(t);
    }

    /**
     * @param kelvin A black-body temperature; about 6600 K comes out white, 5800 K near white,
     *               3000 K orange and 15000 K blue-white
     */
    public static Vector3f fromTemperature(double kelvin) {
        // Fit of the black-body colour in 8-bit steps, on the temperature in hundreds of kelvin
        double t = kelvin / 100;
        double r, g, b;
        if (t <= 66) {
            r = 255;
            g = 99.4708025861 * Math.log(t) - 161.1195681661;
            b = t <= 19 ? 0 : 138.5177312231 * Math.log(t - 10) - 305.0447927307;
        } else {
            r = 329.698727446 * Math.pow(t - 60, -0.1332047592);
            g = 288.1221695283 * Math.pow(t - 60, -0.0755148492);
            b = 255;
        }
        return new Vector3f(unit(r), unit(g), unit(b));
    }

    // An 8-bit value held in 0..255, as 0..1
    private static float unit(double v) {
        return (float) (Math.max(0, Math.min(255, v)) / 255);
    }
}
