// Stand-in for Minecraft's com.mojang.blaze3d.platform.GlStateManager: the blend factor names.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public enum SourceFactor {
        DST_ALPHA, SRC_ALPHA, ZERO
    }

    public enum DestFactor {
        ONE, ZERO
    }
}
