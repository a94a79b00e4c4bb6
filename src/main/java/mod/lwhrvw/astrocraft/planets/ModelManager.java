package mod.lwhrvw.astrocraft.planets;

import com.google.gson.Gson;
import com.mojang.blaze3d.vertex.BufferBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import mod.lwhrvw.astrocraft.SkyRenderer;

import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Keeps the planet models read from planet_models/*.json, each found by its file name.
 */
public class ModelManager {
    private static final String FOLDER = "planet_models/";
    private static final Gson GSON = new Gson();

    /**
     * A model file as read.
     */
    private static class ModelData {
        int slices = 16;    // Strips the disk is cut into
    }

    /**
     * A disk cut into strips that run toward the star, each lit from the terminator to the limb.
     */
    public static class Model {
        private final float[] across;   // Edge of each strip across the disk, -1 to 1
        private final float[] width;    // Half the disk's chord at that edge

        private Model(ModelData data) {
            across = new float[data.slices + 1];
            width = new float[data.slices + 1];
            // Edges at even steps of angle round the limb
            for (int k = 0; k <= data.slices; k++) {
                across[k] = (float) -Math.cos(Math.PI * k / data.slices);
                width[k] = (float) Math.sin(Math.PI * k / data.slices);
            }
        }

        /**
         * Add the lit part of the disk to the batch.
         *
         * @param matrix Puts local -Y at the body and local +X toward the star
         * @param radius Angular radius in radians
         * @param phase  Star-body-observer angle in radians
         */
        public void render(BufferBuilder bufferBuilder, Matrix4f matrix, float radius, double phase, Vector3f color) {
            // The terminator is a half-ellipse whose width is cos(phase) of the limb's
            float terminator = (float) -Math.cos(phase);
            float scale = radius * SkyRenderer.DEPTH;
            for (int k = 0; k < across.length - 1; k++) {
                vertex(bufferBuilder, matrix, terminator * width[k], across[k], scale, color);
                vertex(bufferBuilder, matrix, width[k], across[k], scale, color);
                vertex(bufferBuilder, matrix, width[k + 1], across[k + 1], scale, color);
                vertex(bufferBuilder, matrix, terminator * width[k + 1], across[k + 1], scale, color);
            }
        }

        private static void vertex(BufferBuilder bufferBuilder, Matrix4f matrix, float x, float z, float scale, Vector3f color) {
            bufferBuilder.addVertex(matrix, x * scale, -SkyRenderer.DEPTH, z * scale).setColor(color.x, color.y, color.z, 1.0f);
        }
    }

    private static final Map<String, ModelData> data = new HashMap<>();
    private static Map<String, Model> models = new HashMap<>();

    public static void clearModelData() {
        data.clear();
    }

    /**
     * Read a model file; a later file with the same name replaces an earlier one.
     */
    public static void addModelData(ResourceLocation id, InputStream stream) {
        String path = id.getPath();
        String name = path.substring(path.indexOf(FOLDER) + FOLDER.length(), path.length() - ".json".length());
        data.put(name, Objects.requireNonNull(GSON.fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), ModelData.class), "Empty model " + id));
    }

    /**
     * Make the models from all the data added since the last clearModelData.
     */
    public static void genModels() {
        Map<String, Model> made = new HashMap<>();
        data.forEach((name, model) -> made.put(name, new Model(model)));
        models = made;
    }

    /**
     * @return The model of that name, or null when no file gave it
     */
    public static Model getModel(String name) {
        return models.get(name);
    }
}
