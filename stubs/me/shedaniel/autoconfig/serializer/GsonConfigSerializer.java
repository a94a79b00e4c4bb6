// Stand-in for Cloth Config's GsonConfigSerializer: the config as JSON in <config folder>/<name>.json.
package me.shedaniel.autoconfig.serializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.annotation.Config;

import net.fabricmc.loader.api.FabricLoader;

public class GsonConfigSerializer<T extends ConfigData> implements ConfigSerializer<T> {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Class<T> configClass;
    private final Path path;

    public GsonConfigSerializer(Config definition, Class<T> configClass) {
        this.configClass = configClass;
        this.path = FabricLoader.getInstance().getConfigDir().resolve(definition.name() + ".json");
    }

    @Override
    public void serialize(T config) throws SerializationException {
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException e) {
            throw new SerializationException(e);
        }
    }

    /** A missing file gives the defaults. */
    @Override
    public T deserialize() throws SerializationException {
        if (!Files.exists(path)) return createDefault();
        // Any runtime failure while reading becomes a SerializationException here, where Cloth
        // Config catches only IO and JSON parse errors.
        try (Reader reader = Files.newBufferedReader(path)) {
            return GSON.fromJson(reader, configClass);
        } catch (IOException | RuntimeException e) {
            throw new SerializationException(e);
        }
    }

    @Override
    public T createDefault() {
        try {
            // A constructor that is not public fails here, as it is not made accessible, unlike
            // Cloth Config's unsafe construction.
            return configClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
