// Stand-in for Minecraft's net.minecraft.world.entity.Entity: position, pitch and the sounds it played.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.sounds.SoundEvent;

public class Entity {
    private double x, y, z;
    private float xRot;
    /** Sounds played by this entity, in order, in place of an audio engine. */
    public final List<SoundEvent> playedSounds = new ArrayList<>();

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** @return The pitch in degrees, negative when looking up */
    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        playedSounds.add(sound);
    }
}
