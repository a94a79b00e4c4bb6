// Stand-in for Minecraft's net.minecraft.core.Holder: a registry entry known by its registered name.
package net.minecraft.core;

public interface Holder<T> {
    String getRegisteredName();
}
