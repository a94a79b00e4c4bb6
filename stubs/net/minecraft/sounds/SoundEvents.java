// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

public class SoundEvents {
    public static final SoundEvent SPYGLASS_USE = new SoundEvent("minecraft:item.spyglass.use");
}
