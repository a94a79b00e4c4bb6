package mod.lwhrvw.astrocraft.mixin;

import net.minecraft.world.level.biome.BiomeManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the biome zoom seed: the hashed world seed that the server sends to the client.
 */
@Mixin(BiomeManager.class)
public interface MixinBiomeAccess {
    @Accessor("biomeZoomSeed")
    long getSeed();
}
