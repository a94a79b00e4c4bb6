// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client singleton holding the level, the player, the
// options and the camera entity, set by whoever plays the game (the example host or a test).
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;

public class Minecraft {
    public static final boolean ON_OSX = System.getProperty("os.name").toLowerCase().contains("mac");
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;
    public LocalPlayer player;
    public final Options options = new Options();
    private Entity cameraEntity;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Entity getCameraEntity() {
        return cameraEntity;
    }

    public void setCameraEntity(Entity entity) {
        cameraEntity = entity;
    }
}
