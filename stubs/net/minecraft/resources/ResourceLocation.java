// Stand-in for Minecraft's net.minecraft.resources.ResourceLocation: a namespaced id ("namespace:path"), checked
// as the game checks it, with its Gson serializer.
package net.minecraft.resources;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class ResourceLocation {
    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        // Bad characters throw IllegalArgumentException in this stub, while the game throws its
        // own ResourceLocationException.
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_.\\-/]*")) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    /** A location without a separator is in the "minecraft" namespace. */
    public static ResourceLocation parse(String location) {
        // A leading colon leaves an empty namespace, which the check rejects in this stub; the
        // game reads it as the minecraft namespace.
        int colon = location.indexOf(':');
        return colon < 0 ? new ResourceLocation("minecraft", location)
                : new ResourceLocation(location.substring(0, colon), location.substring(colon + 1));
    }

    /** @return The location, or null when it is not a valid one */
    public static ResourceLocation tryBySeparator(String location, char separator) {
        int split = location.indexOf(separator);
        try {
            // A leading separator gives null in this stub, unlike the game, which reads it as the
            // minecraft namespace.
            return split < 0 ? new ResourceLocation("minecraft", location)
                    : new ResourceLocation(location.substring(0, split), location.substring(split + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public ResourceLocation withPrefix(String prefix) {
        return new ResourceLocation(namespace, prefix + path);
    }

    public ResourceLocation withSuffix(String suffix) {
        return new ResourceLocation(namespace, path + suffix);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation location && location.namespace.equals(namespace) && location.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    /** Reads and writes a location as its string form. */
    public static class Serializer implements JsonDeserializer<ResourceLocation>, JsonSerializer<ResourceLocation> {
        @Override
        public ResourceLocation deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            try {
                return parse(json.getAsString());
            } catch (IllegalArgumentException e) {
                throw new JsonParseException(e);
            }
        }

        @Override
        public JsonElement serialize(ResourceLocation location, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(location.toString());
        }
    }
}
