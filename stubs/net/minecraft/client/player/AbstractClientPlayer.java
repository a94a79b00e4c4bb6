// Stand-in for Minecraft's net.minecraft.client.player.AbstractClientPlayer: scoping and the field-of-view modifier.
package net.minecraft.client.player;

import net.minecraft.world.entity.Entity;

public class AbstractClientPlayer extends Entity {
    private boolean scoping;

    public boolean isScoping() {
        return scoping;
    }

    public void setScoping(boolean scoping) {
        this.scoping = scoping;
    }

    /** The game narrows the view to a tenth while scoping through a spyglass. */
    public float getFieldOfViewModifier() {
        return scoping ? 0.1f : 1.0f;
    }
}
