// Stand-in for Minecraft's net.minecraft.world.level.biome.BiomeManager: holds the hashed world seed that the game
// uses for biome zoom, and that the mod's accessor mixin reads.
package net.minecraft.world.level.biome;

public class BiomeManager {
    // Protected here so that the host's class standing for the woven accessor can read it, as Mixin's would.
    protected final long biomeZoomSeed;

    public BiomeManager(long biomeZoomSeed) {
        this.biomeZoomSeed = biomeZoomSeed;
    }
}
