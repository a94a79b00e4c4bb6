// Stand-in for Cloth Config's ConfigHolder: the loaded config, saved on request with its save listeners run after.
package me.shedaniel.autoconfig;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.autoconfig.event.ConfigSerializeEvent;
import me.shedaniel.autoconfig.serializer.ConfigSerializer;

public class ConfigHolder<T extends ConfigData> {
    private final ConfigSerializer<T> serializer;
    private final List<ConfigSerializeEvent.Save<T>> saveListeners = new ArrayList<>();
    private T config;

    ConfigHolder(ConfigSerializer<T> serializer) {
        this.serializer = serializer;
        load();
        // Written at once, so a missing or partial file is filled with the defaults.
        save();
    }

    public T getConfig() {
        return config;
    }

    // A file that cannot be read gives the defaults.
    private void load() {
        try {
            config = serializer.deserialize();
        } catch (ConfigSerializer.SerializationException e) {
            config = serializer.createDefault();
        }
    }

    public void save() {
        try {
            serializer.serialize(config);
        } catch (ConfigSerializer.SerializationException e) {
            throw new IllegalStateException(e);
        }
        for (ConfigSerializeEvent.Save<T> listener : saveListeners) listener.onSave(this, config);
    }

    public void registerSaveListener(ConfigSerializeEvent.Save<T> listener) {
        saveListeners.add(listener);
    }
}
