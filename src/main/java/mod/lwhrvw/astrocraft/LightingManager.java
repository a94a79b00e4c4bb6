/*
 * Collects light from sky bodies into shared static totals, then turns those totals into
 * brightness and visibility factors for blocks, sky, fog, stars, disks and deep-sky objects. reset
 * clears the totals and the sunset state, and each addLight call adds one source, so reset must
 * run before the sources of a pass are added and the getters read afterwards. Sky light and block
 * light use separate altitude curves, and both are weighted by an air density taken from the
 * player's height.
 */
package mod.lwhrvw.astrocraft;

import java.util.List;

import me.shedaniel.autoconfig.annotation.ConfigEntry;

import mod.lwhrvw.astrocraft.config.CurveConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class LightingManager {
    /**
     * Points map altitude in degrees to a sky factor from 0.015 to 1; this curve is full only 14.5
     * degrees up, the realistic one only at 90.
     */
    private static CurveConfig vanillaCurve = new CurveConfig(
            List.of(-14.5, 0.0, 14.5),
            List.of(0.015, 0.5, 1.0),
            CurveConfig.INTERPOLATION.LINEAR
    );
    private static CurveConfig realisticCurve = new CurveConfig(
            List.of(-18., -12., -6.0, 0.0, 30.0, 90.0),
            List.of(0.015, 0.04, 0.15, 0.5, 0.9, 1.0),
            CurveConfig.INTERPOLATION.LINEAR
    );

    /**
     * Fields bounded 0 to 100 are percentages: blockSkyLightMultiplier is scaled by 0.01, and the
     * visibility limits are measured against 100 times the sky brightness.
     */
    public static class LightingConfig {
        @ConfigEntry.BoundedDiscrete(max=100, min=0)
        public int ambientLight = 5;
        public double blockLightPower = 0.25;
        public double blockLightMultiplier = 1.2;
        public double surfacePressure = 1.0;
        public double skyLightPower = 0.35;
        public double skyLightMultiplier = 1.2;
        @ConfigEntry.BoundedDiscrete(max=100, min=0)
        public int blockSkyLightMultiplier = 10;
        public double occultationPower = 2.0;
        public enum Mode {
            VANILLA,REALISTIC
        }
        @ConfigEntry.Gui.EnumHandler
        public Mode curveMode = Mode.VANILLA;
        @ConfigEntry.BoundedDiscrete(max=100, min=0)
        public int starVisibilityLimit = 75;
        @ConfigEntry.BoundedDiscrete(max=100, min=0)
        public int deepskyVisibilityLimit = 5;
        public boolean darkenFog = true;
        public boolean clampSkyBrightness = true;
    }
    public static final LightingConfig options = Astrocraft.CONFIG.lightingOptions;
    private static float totalSkyLight = 0;
    private static float totalDirectLight = 0;
    private static float sunsetAzimuth = 0; // From west
    private static float sunsetAltitude = 0.5f;
    /**
     * Magnitude of the brightest source so far; only a brighter, lower one replaces the sunset
     * direction, and the -10 start keeps dimmer sources from setting it.
     */
    private static double sunsetMagn = -10;

    public static void reset() {
        totalSkyLight = 0;
        totalDirectLight = 0;
        // Set to run below horizon if nothing runs
        sunsetAzimuth = 0;
        sunsetAltitude = 0.5f;
        sunsetMagn = -10;
    }

    public static void addLight(Matrix4f lightMatrix, double magn, double radius) {
        // Sources fainter than magnitude -4 add nothing; with moonlight off, only sources brighter
        // than -18 count.
        if(magn > -4 || Double.isInfinite(magn)) return;
        if(!Astrocraft.CONFIG.enableMoonlight && magn > -18) return; // Only sun-level light without moonlight

        Vector4f pos = new Vector4f(0,-1,0,0).mul(lightMatrix); // Local zenith is "up"
        Vector4f up = new Vector4f(0, 1, 0, 0).mul(SkyRenderer.getHorizontalMatrix()); // World zenith

        // The asin of the cosine to the zenith is the elevation above the horizon: 0 at the
        // horizon, 90 overhead.
        double altitude = Math.toDegrees(Math.asin(pos.angleCos(up)));
        // Magnitude -26.74 gives 1, and each 5 magnitudes fainter divides by about 100, so -21.74
        // gives about 0.01.
        double linear = Math.pow(2.512, -magn-26.74); // Sun-relative

        totalSkyLight += Math.sqrt(LightingManager.getAtmosphere()) * Math.max(0, linear * LightingManager.getSkyMultiplier(altitude, radius));
        // Thin air dims scattered sky light but strengthens direct light, capped at twice, which
        // also covers a density of zero.
        totalDirectLight += Math.min(2., 1 / Math.sqrt(LightingManager.getAtmosphere())) * Math.max(0, linear * getBlockMultiplier(altitude, radius));

        if(magn >= sunsetMagn) return;

        Vector4f west = new Vector4f(-1, 0, 0, 0).mul(SkyRenderer.getHorizontalMatrix());

        sunsetAzimuth = (new Vector3f(pos.x, pos.y, pos.z)).angleSigned(new Vector3f(west.x, west.y, west.z), new Vector3f(up.x, up.y, up.z));
        // Maps altitude -90 to 0, the horizon to 0.25 and the zenith to 0.5.
        sunsetAltitude = (float) altitude / 360f + 0.25f;
        sunsetMagn = magn;
    }

    /**
     *
     * @return Atmospheric density; surface pressure at and below space start, falling off above it
     */
    public static double getAtmosphere(){
        Minecraft client  = Minecraft.getInstance();
        double y = client.player.getY();
        // One spaceScale above spaceStart gives e^-1, about 0.37 of surfacePressure; below
        // spaceStart the cap holds it at surfacePressure. Requires a player.
        double multiplier = Math.exp(-(y - Astrocraft.CONFIG.spaceStart) / Astrocraft.CONFIG.spaceScale);
        return options.surfacePressure * Math.min(1, multiplier);
    }

    // Apparent brightness as a function of altitude, using the upper edge of the disk
    private static double getSkyMultiplier(double altitude, double radius){
        return getSkyMultiplier(Math.min(90, (altitude + radius)));
    }

    // Apparent brightness as a function of altitude
    private static double getSkyMultiplier(double altitude){
        CurveConfig curve = options.curveMode == LightingConfig.Mode.REALISTIC ? realisticCurve : vanillaCurve;
        // Raising to 1/skyLightPower is undone when getSkyBrightness raises the sum to
        // skyLightPower: at altitude 0 on the vanilla curve, 0.5^(1/0.35) ≈ 0.138, and 1.2 ×
        // 0.138^0.35 ≈ 0.6.
        return Math.pow(Math.max(0, curve.get(altitude)), 1. / options.skyLightPower);
    }
    // Physical brightness as seen by directly lit blocks, taking the disk radius into account
    private static double getBlockMultiplier(double altitude, double radius){
        double altMult = getBlockMultiplier(Math.min(90, altitude + radius));
        // Simulate atmospheric refraction by limiting brightness at 0.5 at horizon
        double aboveHorizon = Math.min(1, Math.max(0, (altitude + radius) / radius * 0.5));
        return altMult * aboveHorizon;
    }

    // Physical brightness as seen by directly lit blocks
    private static double getBlockMultiplier(double altitude){
        return Math.max(0, Math.sin(Math.toRadians(altitude)));
    }

    // Compute the block brightness value from the accumulated light
    // TODO: something that takes into account the highest-scheduled planet for sunlight as well
    public static float getBlockBrightness(){
        // At the default 10 percent, a tenth of the sky light is added to the direct light.
        double totalLight = totalDirectLight + 0.01 * totalSkyLight * options.blockSkyLightMultiplier;
        return (float) (options.blockLightMultiplier * Math.pow(totalLight, options.blockLightPower));
    }

    // Compute the sky brightness value from the accumulated sky light
    public static float getSkyBrightness(){
        // TODO: something that takes into account dust-scattered light (apparent ambient distributed brightness)
        float brightness = (float) (options.skyLightMultiplier * Math.pow(totalSkyLight, options.skyLightPower));
        if(brightness <= 0) return 0;
        if(brightness <= 1) return brightness;
        if (options.clampSkyBrightness) return Mth.clamp(brightness, 0.f, 1.f);
        // Soft limit that is 1 at brightness 1 and rises towards 2; for example, 3 gives 1.5.
        return (2 * brightness / (brightness + 1f));
    }

    public static float getFogBrightness(){
        float darken = options.darkenFog ? 0.06f : 0;
        // With darkening on, sky brightness 1 stays 1 and 0 becomes -0.06, so fog is darker at
        // every level below full.
        return (1 + darken) * getSkyBrightness() - darken;
    }

    public static float getSunsetAzimuth() {
        return sunsetAzimuth;
    }
    public static float getSunsetAltitude() {
        return sunsetAltitude;
    }
    private static float getSkyClearness(){
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) return 1;
        return 1 - Astrocraft.getWorld().getRainLevel(0);
    }
    public static float getStarVisibility() {
        float maximum = 0.01f * Astrocraft.CONFIG.starRenderingOptions.starOpacity;
        float minimum = Astrocraft.CONFIG.daytimeStars ? 0.2f : 0f;
        // With the default limit of 75, sky brightness 0.1875 gives 1 - 0.5 = 0.5, and 0.75 or
        // more falls to the minimum; starOpacity is a percent cap.
        return Mth.clamp(1 - Mth.sqrt(100 * getSkyBrightness() / options.starVisibilityLimit), minimum, maximum);
    }

    public static float getDiskVisibility() {
        // Daylight never fades disks below half; only rain lowers them further.
        float lightVisibility = Mth.clamp(1 - Mth.sqrt(getSkyBrightness()), 0.5f, 1);
        return lightVisibility * getSkyClearness();
    }

    public static float getDeepskyVisibility() {
        // The default limit of 5 hides deep-sky objects once sky brightness reaches 0.05.
        float lightVisibility = Mth.clamp(1 - Mth.sqrt(100 * getSkyBrightness() / options.deepskyVisibilityLimit), 0, 1);
        return lightVisibility * getSkyClearness();
    }
}
