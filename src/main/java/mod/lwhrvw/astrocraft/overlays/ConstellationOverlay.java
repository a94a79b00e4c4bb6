/*
 * Loads constellation figures from a JSON resource with Gson and draws them as line segments in
 * the equatorial frame. Gson fills each Constellation's name, type and lines by field name, and
 * fills each Line's endpoint fields the same way. If loading throws, the stack trace is printed
 * and the list stays null, which render treats as nothing to draw.
 */
package mod.lwhrvw.astrocraft.overlays;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.mojang.blaze3d.vertex.BufferBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import mod.lwhrvw.astrocraft.SkyRenderer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class ConstellationOverlay {
    private List<Constellation> constellations; // List of constellations.

    private class Constellation {
        public String name;                     // Name of this constellation.
        public String type;                     // Type of stars in this constellation: normal (default), or zodiac.
        public ArrayList<Line> lines;           // List of line segments that form this constellation.

        public void render(BufferBuilder bufferBuilder, Matrix4f matrix) {
            Vector3f color;
            // A missing type counts as normal; the null check keeps entries without a type from
            // throwing.
            if (type != null && type.equals("zodiac")) {
                color = new Vector3f(.2f, .15f, .12f);          // Zodiac constellations are orange.
            } else {
                color = new Vector3f(.12f, .15f, .12f);         // Others are greenish.
            }
            // Alpha is fixed at 1, so the faint look comes only from the low RGB values.
            Vector4f colorAlpha = new Vector4f(color.x, color.y, color.z, 1f);
            for (Line line : lines) {
                line.render(bufferBuilder, matrix, colorAlpha);
            }
        }
    }


    public ConstellationOverlay(ResourceManager manager, ResourceLocation id) {
        // try-with-resources closes the stream whether parsing succeeds or fails.
        try (InputStream stream = manager.open(id)) {
            Gson gson = new Gson();
            JsonReader reader = new JsonReader(new InputStreamReader(stream));
            constellations = gson.fromJson(reader, new TypeToken<List<Constellation>>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void render(BufferBuilder bufferBuilder) {
        // Nothing to draw if the constellation data could not be loaded.
        if (constellations == null) {
            return;
        }
        // The matrix is fetched once per call, so every constellation is placed in the same frame.
        Matrix4f matrix = SkyRenderer.getEquatorialMatrix();
        for (Constellation constellation : constellations) {
            constellation.render(bufferBuilder, matrix);
        }
    }
}
