package mod.lwhrvw.astrocraft.deepsky;

import com.google.gson.annotations.JsonAdapter;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import mod.lwhrvw.astrocraft.StarRenderer;
import mod.lwhrvw.astrocraft.utils.ColorUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * A deepsky object whose stars are read from a compact binary data file.
 */
public class CompactStarFile extends DeepskyObject {
    @JsonAdapter(ResourceLocation.Serializer.class)
    public ResourceLocation data;
    public double magnitudeLimit;
    public double[] color_palette;
    public long scatter_seed;
    public double right_ascension_scatter;
    public double declination_scatter;
    public double magnitude_scatter;

    ArrayList<StarRenderer.Star> stars = new ArrayList<>();

    @Override
    public double getArea() {
        // 360 x 180 = 64800 square degrees, the full RA/dec rectangle.
        return 64800.0D;   // Covers the whole sky
    }

    /**
     * Reads an unsigned LEB128 value, low 7 bits first; a byte of 128 or more means another byte
     * follows. Example: bytes 0x85 0x01 give 5 + 1 * 128 = 133. The value is built in an int.
     */
    private int loadLEB128(DataInputStream input) throws IOException, EOFException {
        int byteValue = input.readUnsignedByte();
        if (byteValue >= 128) {
            return byteValue - 128 + loadLEB128(input) * 128;
        }
        return byteValue;
    }

    /**
     * Each star is stored as one byte for color and magnitude, followed by an unsigned LEB128
     * value holding the delta of its Morton index from the previous star.
     */
    private void loadCompactStars(InputStream stream) {

        try (DataInputStream input = new DataInputStream(stream)) {

            RandomSource rand = RandomSource.create(scatter_seed);

            // Starts at 0, so the first delta is the first star's absolute Morton index. Deltas
            // are unsigned, so stars must be stored in non-decreasing Morton order.
            int morton = 0;
            while (true) {
                // The low 5 bits hold the magnitude bin, the high 3 bits the color palette index
                int app = input.readUnsignedByte();
                // Example: app = 71 gives mc = 7 and cc = 2. cc is 0..7, so color_palette needs 8
                // entries. A shorter palette throws and discards every star.
                int mc = app % 32;
                int cc = app / 32;
                // Color and magnitude from palette and intra-bin scaling
                Vector3f color = ColorUtils.fromIndex(color_palette[cc]);
                // mc / 32 runs from 0 to 31/32 of the way from magnitude to magnitudeLimit.
                // Example: magnitude 6, limit 10, mc 16 gives 8, plus a non-negative scatter.
                float magn = (float)(mc / 32.0D * (magnitudeLimit - magnitude) + magnitude + rand.nextDouble() * magnitude_scatter);
                // Next, read an LEB128 for the delta in the Morton curve
                int delta = loadLEB128(input);
                morton += delta;
                // Deinterleave the Morton index into 14-bit x/y values
                int px = 0, py = 0;
                // Even bits go to py and odd bits to px, 28 bits in all. Example: morton 6 (binary
                // 110) gives px = 1, py = 2.
                for (int i = 0; i < 14; i++) {
                    py += (morton & (1 << (i * 2))) >> i;
                    px += (morton & (1 << (i * 2 + 1))) >> (i + 1);
                }
                // Get ra and dec from x and y, and randomly scatter from there
                double rightAscension = 360.0D * (px / 16384.0D) + rand.nextDouble() * right_ascension_scatter;
                double declination = 180.0D * (py / 16384.0D) - 90.0D + rand.nextDouble() * declination_scatter;
                Vector3f pos = StarRenderer.getPosition(rightAscension, declination);
                StarRenderer.Star star = new StarRenderer.Star(pos, color, magn, 0.0F);
                stars.add(star);
            }
        } catch (EOFException ignored) {
            // End of data
        } catch (Exception e) {
            e.printStackTrace();
            stars.clear();
        }
        // Sort brightest first
        stars.sort(Comparator.comparingDouble(StarRenderer.Star::magn));
    }

    /**
     * Prepare for rendering.
     */
    @Override
    public boolean process(ResourceManager manager) {
        try {
            // Resolved as background/<path>.dat in the namespace of data. The stream is closed by
            // loadCompactStars.
            InputStream stream = manager.open(data.withPrefix("background/").withSuffix(".dat"));
            loadCompactStars(stream);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void render(Matrix4f matrix, float scale, double bonus) {
        // Nothing to draw; the stars are supplied through the iterator
    }

    @Override
    public Iterator<StarRenderer.Star> iterator() {
        return new StarGenerator();
    }

    private class StarGenerator implements Iterator<StarRenderer.Star> {

        private int i = 0;

        public StarGenerator() {
            // Ordered list, suitable for iterator
        }

        @Override
        public boolean hasNext() {
            return i < stars.size();
        }

        @Override
        public StarRenderer.Star next() {
            return stars.get(i++);
        }
    }
}
