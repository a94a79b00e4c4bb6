// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the level on the client, with its day
// time, rain, dimension, build height and biome manager, as the game keeps them.
package net.minecraft.client.multiplayer;

import net.minecraft.core.Holder;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.dimension.DimensionType;

public class ClientLevel {
    private final BiomeManager biomeManager;
    private final String dimension;
    private long dayTime;
    private float rainLevel;

    public ClientLevel(BiomeManager biomeManager, String dimension) {
        this.biomeManager = biomeManager;
        this.dimension = dimension;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public float getRainLevel(float partialTick) {
        return rainLevel;
    }

    public void setRainLevel(float rainLevel) {
        this.rainLevel = rainLevel;
    }

    /** @return The fraction of the day since noon (day time 6000), 0 to 1 */
    public float getTimeOfDay(float partialTick) {
        return (float) Mth.frac((dayTime + partialTick) / 24000.0 - 0.25);
    }

    /** The game's own star brightness: 0 by day, up to 0.5 once the sun is well below the horizon. */
    public float getStarBrightness(float partialTick) {
        float sunHeight = Mth.cos(getTimeOfDay(partialTick) * 2 * (float) Math.PI);
        return 0.5f * Mth.clamp(0.25f - 2 * sunHeight, 0, 1);
    }

    public BiomeManager getBiomeManager() {
        return biomeManager;
    }

    public int getMaxBuildHeight() {
        return 320;
    }

    public int getMinBuildHeight() {
        return -64;
    }

    public Holder<DimensionType> dimensionTypeRegistration() {
        return () -> dimension;
    }
}
