// Stand-in for Minecraft's net.minecraft.sounds.SoundEvent: a sound known by its id.
package net.minecraft.sounds;

public record SoundEvent(String id) {
}
