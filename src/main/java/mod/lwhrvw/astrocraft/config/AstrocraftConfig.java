package mod.lwhrvw.astrocraft.config;

import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.annotation.Config;
import me.shedaniel.autoconfig.annotation.ConfigEntry;

import mod.lwhrvw.astrocraft.LightingManager;

/**
 * The mod's options, kept in config/astrocraft.json. Percentages are whole numbers from 0 to 100;
 * colours are 0xRRGGBB.
 */
@Config(name = "astrocraft")
public class AstrocraftConfig implements ConfigData {

    public float magnitudeLimit = 6.0f;             // Faintest magnitude drawn, before the spyglass bonus.
    public int updateTime = 10;                     // Ticks between planet updates; 0 or less updates every frame.
    public boolean enableMeteors = true;
    public boolean enableMoonlight = true;          // Lets light sources dimmer than the Sun light the sky.
    public boolean enableRealStars = true;          // Draws the star catalogue.
    public boolean enableDeepsky = true;            // Draws the background, nebulae and clusters.
    public boolean enableSpyglassZoom = true;       // Scrolling changes the spyglass zoom.
    public boolean enableSpyglassCulling = true;    // Draws only the stars near where the spyglass points.
    public boolean showConstellations = false;
    public boolean daytimeStars = false;            // Keeps stars faintly visible by day.
    @ConfigEntry.BoundedDiscrete(max=200, min=0)
    public int deepskyBrightness = 100;
    public int skyboxColor = 0xFFFFFF;              // Tint of the stars and the deep sky.
    public int spaceStart = 320;                    // Height where the atmosphere starts to thin.
    public int spaceScale = 100;                    // Blocks above spaceStart per scale height of the atmosphere.

    public SkyRotationOptions skyRotationOptions = new SkyRotationOptions();
    public StarRenderingConfig starRenderingOptions = new StarRenderingConfig();
    public GridOptions azimuthalGridOptions = new GridOptions(0x66FF66, true);
    public GridOptions equatorialGridOptions = new GridOptions(0x6699FF, false);
    public GridOptions eclipticGridOptions = new GridOptions(0xFFCC33, false);
    public GridOptions galacticGridOptions = new GridOptions(0xFF66FF, false);
    public PlanetTimeOptions planetTimeOptions = new PlanetTimeOptions();
    public LightingManager.LightingConfig lightingOptions = new LightingManager.LightingConfig();

    /**
     * Where the observer stands and how the sky turns.
     */
    public static class SkyRotationOptions {
        public boolean liveMode = false;            // Turns the sky with the real clock instead of the world time.
        public boolean globeModeLatitude = false;   // Takes the latitude from the player's Z.
        public boolean globeModeLongitude = false;  // Takes the longitude from the player's X.
        public double latitude = 0;
        public double longitude = 0;
        @ConfigEntry.BoundedDiscrete(max=180, min=0)
        public int axialTilt = 23;                  // 23 is read as 23.45.
        public GlobeOptions globe = new GlobeOptions();
    }

    /**
     * The world as a globe, in blocks.
     */
    public static class GlobeOptions {
        public int equatorZ = 0;
        public int meridianX = 0;
        public int circumference = 40000;
    }

    /**
     * How stars are sized and coloured. Radii are in degrees.
     */
    public static class StarRenderingConfig {
        public double brightnessPower = 2.512;      // Brightness ratio of one magnitude.
        public float baseRadius = 0.2f;             // Glow radius of a magnitude 0 star.
        public float minimumRadius = 0.05f;         // Smallest radius drawn; fainter stars dim instead.
        @ConfigEntry.BoundedDiscrete(max=100, min=0)
        public int starSaturation = 50;
        @ConfigEntry.BoundedDiscrete(max=100, min=0)
        public int starOpacity = 100;
    }

    /**
     * One coordinate grid: its horizon circle and its lines.
     */
    public static class GridOptions {
        public int color;
        public boolean showCircle;
        public boolean showGrid = false;

        public GridOptions(int color, boolean showCircle) {
            this.color = color;
            this.showCircle = showCircle;
        }
    }

    /**
     * The timeline of the planets.
     */
    public static class PlanetTimeOptions {
        public boolean useWorldSeed = true;         // Each world starts the planets at its own time.
        public double seedOffset = 0;               // Years added to the seed's time.
        public double seedLimit = 100;              // Years the seed's time spans.
        public double yearLength = 8;               // Days in a year of the home planet.
    }
}
