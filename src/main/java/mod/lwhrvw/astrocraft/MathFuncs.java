package mod.lwhrvw.astrocraft;

/**
 * Small maths helpers shared by the sky code. Angles are in DEGREES, as the callers pass pitch and
 * latitude. Classes that use these a lot extend this class to call them unqualified.
 */
public class MathFuncs {

    /**
     * @return x held between min and max
     */
    public static double clamp(double x, double min, double max) {
        return Math.max(min, Math.min(max, x));
    }

    public static double pow(double base, double exponent) {
        return Math.pow(base, exponent);
    }

    public static double sqrt(double x) {
        return Math.sqrt(x);
    }

    public static double cbrt(double x) {
        return Math.cbrt(x);
    }

    public static double max(double a, double b) {
        return Math.max(a, b);
    }

    /**
     * @param degrees An angle in degrees
     */
    public static double sin(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    /**
     * @param degrees An angle in degrees
     */
    public static double cos(double degrees) {
        return Math.cos(Math.toRadians(degrees));
    }
}
