package mod.lwhrvw.astrocraft;

import java.io.InputStream;
import java.util.Random;

import me.shedaniel.autoconfig.AutoConfig;
import me.shedaniel.autoconfig.serializer.GsonConfigSerializer;

import mod.lwhrvw.astrocraft.compat.CompatManager;
import mod.lwhrvw.astrocraft.compat.ConflictPatcher;
import mod.lwhrvw.astrocraft.compat.SeasonSync;
import mod.lwhrvw.astrocraft.config.AstrocraftConfig;
import mod.lwhrvw.astrocraft.deepsky.DeepskyManager;
import mod.lwhrvw.astrocraft.meteors.MeteorGenerator;
import mod.lwhrvw.astrocraft.mixin.MixinBiomeAccess;
import mod.lwhrvw.astrocraft.overlays.OverlayManager;
import mod.lwhrvw.astrocraft.planets.ModelManager;
import mod.lwhrvw.astrocraft.planets.PlanetManager;
import mod.lwhrvw.astrocraft.utils.RenderUtils;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * Fabric entry point. All state here is static and shared by the render hooks, so each last* field
 * records what the previous call saw.
 */
public class Astrocraft implements ModInitializer {

    public static final String MOD_ID = "astrocraft";
    public static final String MOD_NAME = "Astrocraft";

    /**
     * Registered when the class loads, so CONFIG is filled before onInitialize runs and before the
     * config holder is looked up there.
     */
    public static final AstrocraftConfig CONFIG = AutoConfig.register(AstrocraftConfig.class, GsonConfigSerializer::new).getConfig();
    private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private static boolean reloadStars = false;
    private static double spyglassZoom = 1; // FOV multiplier
    private static double spyglassBonus = 0;
    private static int lastTS = 0;
    private static long lastSeed = 0;
    private static String lastDimension = "";

    public static void log(Level level, String message){
        LOGGER.atLevel(level).log("[" + MOD_NAME + "] {}", message);
    }

    public static void log(String message){
        Astrocraft.log(Level.INFO, message);
    }

    //TODO: Isolate asset reload from star generation and star generation from dynamics rendering

    // Dynamic Level: dynamics, constellations, sky event effects -> every tick
    // Star Buffer: stars -> every config load, planet -> every load, per-star update -> "dynamics"
    // Asset Loading: skybox -> every ResourceManager reload, planet models -> every ResourceManager reload
    // Config Update: config variables, etc -> every config close

    //TODO: re-render star each frame if time/seed matters

    public static boolean shouldReloadConfig() {
        // Check for seed reload, because dynamic reload can be turned off
        long seed = Astrocraft.getSeed();
        // The seed check runs first and returns at once. A dimension change in the same call is
        // reported on the next call instead.
        if(seed != Astrocraft.lastSeed){
            Astrocraft.lastSeed = seed;
            return true;
        }

        // Check for dimension change, because dynamic reload can be turned off
        Minecraft client = Minecraft.getInstance();
        ClientLevel world = client.level;
        // With no world, lastDimension is left as it is, so re-entering the same dimension after a
        // world change does not count as a change.
        if(world == null) return false;
        String dimensionID = client.level.dimensionTypeRegistration().getRegisteredName();

        if(!dimensionID.equals(lastDimension)){
            lastDimension = dimensionID;
            return true;
        }

        return false;
    }

    public static boolean shouldReloadDynamics() {
        // A non-positive updateTime means reload on every call. It also keeps the division below
        // from dividing by zero.
        if(CONFIG.updateTime <= 0) return true;
        else if (reloadStars) {
            // The flag is consumed, so a config save forces exactly one extra reload.
            reloadStars = false;
            return true;
        }
        else {
            Minecraft client = Minecraft.getInstance();
            ClientLevel world = client.level;
            long time = 0;
            if (world != null) time = Astrocraft.getWorldTime();

            // The cast applies to time before the division. With updateTime 100, time 12345 gives
            // step 123, and the result only changes once every 100 ticks.
            int ts = (int) time / CONFIG.updateTime;
            if (ts != lastTS) {
                lastTS = ts;
                return true;
            }
        }
        return false;
    }
    /**
     * Load data needed every frame
     */
    public static void loadRenderData(){
        // Spyglass values are refreshed before the star and planet updates below, so anything
        // those steps read through the getters is current for this frame.
        Astrocraft.calcSpyglassZoom();
        Astrocraft.calcSpyglassMagnitudeBonus();
        StarOld.setCameraPoint();
        StarOld.initRenderer();
        StarRenderer.initDynamicStars();

        // Generate meteors
        if(CONFIG.enableMeteors){
            // Meteors are regenerated only when MeteorGenerator reports a new night, not every
            // frame.
            if(MeteorGenerator.shouldGenForNight()){
                MeteorGenerator.genForNight();
            }
        }

        // Update the planet positions
        PlanetManager.renderAll();

        // Update buffers with star positions
        StarRenderer.updateBuffers(StarRenderer.Level.DYNAMIC);
    }

    public static void loadConfigData(){
        PlanetManager.loadSources();
        if(CONFIG.enableMeteors){
            MeteorGenerator.genForNight();
        }
        // STATIC buffers are rebuilt here, before loadRenderData updates the DYNAMIC ones on top
        // of them.
        StarRenderer.reloadConfig();
        StarRenderer.updateBuffers(StarRenderer.Level.STATIC); // TODO: avoid uploading STATIC if we can apply stellar effects in shader
        Astrocraft.loadRenderData(); //TODO: shaderify this
    }

    @Override
    public void onInitialize() {
        // Load assetloaders, sources, etc
        ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public ResourceLocation getFabricId() {
                return ResourceLocation.fromNamespaceAndPath(MOD_ID, "assetloader");
            }

            @Override
            public void onResourceManagerReload(ResourceManager manager) {
                // The models are cleared first, so data from packs that were removed does not
                // survive a reload.
                ModelManager.clearModelData();
                // A file that fails is logged and skipped, and the remaining planet_models JSON
                // files still load.
                for(ResourceLocation directID: manager.listResources("planet_models", path -> path.getPath().endsWith(".json")).keySet()){
                    try(InputStream stream = manager.open(directID)){
                        ModelManager.addModelData(directID, stream);
                    } catch(Exception e){
                        LOGGER.error("Failed to load resource json" + directID.toString(), e);
                    }
                }
                // Built only after every model file has been added.
                ModelManager.genModels();
                DeepskyManager.loadBackground(manager, ResourceLocation.fromNamespaceAndPath(MOD_ID, "background/background.json"));
                // Load the vanilla planets/sources
                try(InputStream stream = manager.open(ResourceLocation.fromNamespaceAndPath(MOD_ID, "dynamic.load"))){
                    PlanetManager.loadDynamics(manager, stream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Load the overlay properties
                OverlayManager.load(manager);

                // Load sources from config and render them
                Astrocraft.loadConfigData();
            }
        });
        // Register a config save listener which calls loadConfigData
        AutoConfig.getConfigHolder(AstrocraftConfig.class).registerSaveListener((manager, data) -> {
            Astrocraft.loadConfigData();
            // Makes the next shouldReloadDynamics call return true even when the time step has not
            // changed.
            reloadStars = true; // Trigger star changes for next TS
            return InteractionResult.SUCCESS;
        });

        // Register compat hooks for other mods
        CompatManager.registerOnLoad("sereneseasons", SeasonSync::sereneSeasonsSyncConfig);
        CompatManager.registerOnLoad("seasons", SeasonSync::fabricSeasonsSyncConfig);
        CompatManager.registerOnLoad("badoptimizations", ConflictPatcher::patchBadOptimizations);
        // Called only after all hooks are registered, so each one can fire.
        CompatManager.onLoad();

        // Load the config data for the first time
        Astrocraft.loadConfigData();
    }

    public static ClientLevel getWorld(){
        Minecraft client = Minecraft.getInstance();
        return client.level;
    }

    public static long getWorldTime(){
        ClientLevel world = getWorld();
        if(world == null) return 0L;
        else return world.getDayTime();
    }

    /**
     * Get the time offset along an arbitrary timeline based on the seed
     */
    public static double getSeedTime(){
        // * and % bind before +, so this is (seed * PI) % seedLimit + seedOffset. With seed 10 and
        // limit 20, it gives about 11.416 + offset. A negative seed gives a negative remainder.
        return CONFIG.planetTimeOptions.seedOffset + Astrocraft.getSeed() * Math.PI % CONFIG.planetTimeOptions.seedLimit;
    }

    public static float getClearness(){
        // Needs a loaded world, because getWorld() is used without a null check.
        return 1 - getWorld().getRainLevel(0);
    }
    /**
     * Calculate the visibility of the stars based on sun angle and cloud cover
     */
    public static float getVisibility(){
        double starBrightness = RenderUtils.getStarBrightness();
        // The sun factor is clamped to [0.5, 1], so stars never drop below half of the clearness.
        // A starBrightness of 0.1 still gives 0.5.
        return (float) (getClearness() * MathFuncs.clamp( starBrightness * 2 , 0.5, 1));
    }
    public static float getDeepskyVisibility(){
        double v = 2 * Math.max(0, getVisibility() - 0.5f * (1 - 0*getSpaceMultiplier()));
        double b = MathFuncs.pow(v, 6);
        if (isUsingSpyglass()) b /= 1.61;
        // Stays 0 until b exceeds 0.16, which needs visibility above about 0.868 without the
        // spyglass. At visibility 0.9, v is 0.8, b is about 0.262, and the result is about 0.051.
        return (float) MathFuncs.clamp((b / 2) - (0.08), 0, 1);
    }

    // Return the "flat" hour angle, with noon at noon, direct from Minecraft
    public static double getSolarHourAngle(ClientLevel world, float tickDelta){
        double dayPart = world.getTimeOfDay(tickDelta);
        // Turns the day fraction into degrees, so a full day is 360.
        return dayPart * 360;
    }

    public static double getSolarHourAngle() {
        ClientLevel world = Astrocraft.getWorld();
        if(world != null) return Astrocraft.getSolarHourAngle(world, 0);
        else return 0;
    }

    // Use the world time to generate an angle of rotation relative to a basic quantity
    public static double getTimeAngle(double years) {
        // One day is 24000 ticks. With years 1 and yearLength 8, this makes one full turn every
        // 192000 ticks.
        return 360d * Astrocraft.getWorldTime() / 24000d / years / CONFIG.planetTimeOptions.yearLength;
    }

    public static double getTimeAngle(double years, double startAngle) {
        return Astrocraft.getTimeAngle(years) + startAngle;
    }

    // Get whether the player is using the spyglass to adjust star brightness
    public static boolean isUsingSpyglass() {
        Minecraft client = Minecraft.getInstance();
        // Only first-person scoping counts; third-person views never trigger spyglass effects.
        return client.player != null && client.options.getCameraType().isFirstPerson() && client.player.isScoping();
    }

    public static double getSpyglassZoom(){return spyglassZoom;}

    public static double calcSpyglassZoom(){
        if(!isUsingSpyglass()){
            spyglassZoom = 1;
            return 1;
        }

        Minecraft client = Minecraft.getInstance();
        if(client.player == null) {
            spyglassZoom = 1;
            return 1;
        }

        // The FOV modifier is inverted, so a modifier of 0.1 gives a zoom of 10.
        return spyglassZoom = 1 / client.player.getFieldOfViewModifier();
    }

    public static double getCameraPitch(){
        Minecraft client = Minecraft.getInstance();
        return client.getCameraEntity().getXRot();
    }

    public static double getMood() {
        Minecraft client = Minecraft.getInstance();
        return client.player.getCurrentMood() / 100f;
    }

    public static double getSpyglassMagnitudeBonus(){
        if(!Astrocraft.isUsingSpyglass()) return 0;
        return spyglassBonus;
    }

    public static double calcSpyglassMagnitudeBonus(){
        // The cached value is not reset when not scoping. getSpyglassMagnitudeBonus checks the
        // scoping state itself instead.
        if(!Astrocraft.isUsingSpyglass()) return 0;

        // Allow increased brightness both when the player is high up and
        // when looking up, independently
        double bonus = 2;
        bonus += 2 * Astrocraft.getSubSpaceMultiplier();
        bonus -= 2 * MathFuncs.sin(getCameraPitch());

        // Floored at 0. Height adds up to 2 on top of the base 2.
        return spyglassBonus = Math.max(0, bonus);
    }

    public static double getMagnitudeLimit(){
        // Always 0.2 magnitudes above the configured limit.
        return CONFIG.magnitudeLimit + 0.2;
    }

    /**
     * Get the world seed to use for planet generation, or 0 if the world seed is not used
     */
    public static long getSeed() {
        if(!CONFIG.planetTimeOptions.useWorldSeed) return 0;
        Minecraft client = Minecraft.getInstance();
        ClientLevel world = client.level;
        if (world == null) return 0;
        else return ((MixinBiomeAccess) world.getBiomeManager()).getSeed();
    }

    public static double getRandomAngle(long seed){
        // The world seed is added in, so the same argument gives the same angle within one world
        // but a different angle in another world.
        Random rand = new Random(Astrocraft.getSeed() + seed);
        return rand.nextDouble() * 360;
    }

    public static double getRandomAngle(double seed){
        // The double is scaled and truncated, so 1.0 becomes 741611. Inputs closer together than
        // about 1.35e-6 can give the same angle.
        return Astrocraft.getRandomAngle((long) (741611.9d * seed));
    }

    /**
     * Check if the player is within the dome
     * @return True if the player is inside the dome area
     */
    public static boolean isInDome(){
        Minecraft client = Minecraft.getInstance();
        double y = client.player.getY();
        // The cheap height band is checked before the distance.
        if(y < 73 || y > 84) return false;
        double x = client.player.getX();
        double z = client.player.getZ();
        x = Math.abs(x - 20531.5);
        y = Math.abs(y - 74.5);
        z = Math.abs(z - 403.5);
        double d = x*x + y*y + z*z;
        // This is a sphere of radius 7.25 (7.25² = 52.5625) centred at (20531.5, 74.5, 403.5).
        // Combined with the band above, y is effectively limited to 73–81.75.
        return d < 52.5625;
    }

    /**
     * Get a multiplier for visibility based on the player's height within the build range.
     * Always 0 at bottom of the valid build height range, and 1 at the top.
     */
    public static double getSubSpaceMultiplier() {
        Minecraft client = Minecraft.getInstance();
        ClientLevel world = client.level;

        // Needs both player and level to be non-null.
        double y = client.player.getY();
        double top = world.getMaxBuildHeight();
        double bottom = world.getMinBuildHeight();

        double height = top - bottom; // Functional range of chunks

        // 1 - ((top - y) / height) = 1 - (top / height) + (y / height)

        return MathFuncs.clamp((y - bottom) / height, 0, 1);
    }

    public static float getSpaceMultiplier() {
        Minecraft client = Minecraft.getInstance();
        // Inside the dome, the full space value applies regardless of height.
        if(Astrocraft.isInDome()) return 1;
        int start = CONFIG.spaceStart;
        double y = client.player.getY();
        double h = MathFuncs.max(0, (y - start) / CONFIG.spaceScale);
        // The square root makes it rise quickly. At a quarter of spaceScale above spaceStart, the
        // value is already 0.5.
        return (float) MathFuncs.clamp(MathFuncs.sqrt(h), 0, 1);
    }
}
