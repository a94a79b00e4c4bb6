// Stand-in for Fabric API's ResourceManagerHelper: keeps the reload listeners of each pack type; the host fires
// them with reload(), as the game does on each resource reload.
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;

public class ResourceManagerHelper {
    private static final Map<PackType, ResourceManagerHelper> HELPERS = new EnumMap<>(PackType.class);
    private final List<SimpleSynchronousResourceReloadListener> listeners = new ArrayList<>();

    public static ResourceManagerHelper get(PackType type) {
        return HELPERS.computeIfAbsent(type, t -> new ResourceManagerHelper());
    }

    public void registerReloadListener(SimpleSynchronousResourceReloadListener listener) {
        listeners.add(listener);
    }

    /** Runs every registered listener in order of registration (the game's part). */
    public void reload(ResourceManager manager) {
        for (SimpleSynchronousResourceReloadListener listener : listeners) listener.onResourceManagerReload(manager);
    }
}
