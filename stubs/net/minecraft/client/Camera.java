// Stand-in for Minecraft's net.minecraft.client.Camera: the sky pass receives one; the mod reads nothing of it.
package net.minecraft.client;

public class Camera {
}
