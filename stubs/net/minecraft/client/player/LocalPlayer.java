// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: the player on this client.
package net.minecraft.client.player;

public class LocalPlayer extends AbstractClientPlayer {
    /** @return The cave-sound mood, 0 to 1; this stand-in has no caves */
    public float getCurrentMood() {
        return 0;
    }
}
