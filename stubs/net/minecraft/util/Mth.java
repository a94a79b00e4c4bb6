// Stand-in for Minecraft's net.minecraft.util.Mth: the float maths helpers the mod calls.
package net.minecraft.util;

public class Mth {
    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }

    public static float sin(float radians) {
        return (float) Math.sin(radians);
    }

    public static float cos(float radians) {
        return (float) Math.cos(radians);
    }

    /** @return The fractional part, always in [0, 1) */
    public static double frac(double value) {
        return value - Math.floor(value);
    }
}
