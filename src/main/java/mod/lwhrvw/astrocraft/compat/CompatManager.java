package mod.lwhrvw.astrocraft.compat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mod.lwhrvw.astrocraft.Astrocraft;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Hooks that adapt this mod to other mods, each run only when its mod is loaded.
 */
public class CompatManager {
    private static final List<Map.Entry<String, Runnable>> hooks = new ArrayList<>();

    /**
     * Add a hook for a mod. Hooks run in the order they are added.
     */
    public static void registerOnLoad(String modId, Runnable hook) {
        hooks.add(Map.entry(modId, hook));
    }

    /**
     * Run the hooks of every loaded mod.
     */
    public static void onLoad() {
        for (Map.Entry<String, Runnable> hook : hooks) {
            if (FabricLoader.getInstance().isModLoaded(hook.getKey())) {
                Astrocraft.log("Running compatibility hook for " + hook.getKey());
                hook.getValue().run();
            }
        }
    }
}
