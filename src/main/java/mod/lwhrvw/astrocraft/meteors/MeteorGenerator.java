package mod.lwhrvw.astrocraft.meteors;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import mod.lwhrvw.astrocraft.Astrocraft;
import mod.lwhrvw.astrocraft.StarRenderer;
import mod.lwhrvw.astrocraft.utils.ColorUtils;

import net.minecraft.client.multiplayer.ClientLevel;

import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * Makes the meteors of each night, random but the same for the same world seed and day, and keeps
 * the current night's list for drawing.
 */
public class MeteorGenerator {
    private static final long DAY = 24000L;     // Ticks in a day
    private static final long DUSK = 12000L;    // Day time at which the night's meteors begin
    private static final long NIGHT = 12000L;   // Ticks from dusk to sunrise

    private static List<Meteor> meteors = new ArrayList<>();
    // What the list was made for; the night number starts at a value no world time gives.
    private static ClientLevel lastLevel = null;
    private static long lastSeed = 0;
    private static long lastNight = Long.MIN_VALUE;

    /**
     * Nights run from noon to noon, so night n holds the dark hours after noon of day n.
     */
    private static long getNight() {
        return Math.floorDiv(Astrocraft.getWorldTime() - 6000L, DAY);
    }

    /**
     * @return True when the current list was not made for this night, level and seed.
     */
    public static boolean shouldGenForNight() {
        return getNight() != lastNight || Astrocraft.getSeed() != lastSeed || Astrocraft.getWorld() != lastLevel;
    }

    /**
     * Replace the list with this night's meteors, from the world seed and the night number.
     */
    public static void genForNight() {
        lastNight = getNight();
        lastSeed = Astrocraft.getSeed();
        lastLevel = Astrocraft.getWorld();
        Random rand = new Random(lastSeed ^ (lastNight * 0x9E3779B97F4A7C15L));

        List<Meteor> night = new ArrayList<>();
        int count = 20 + rand.nextInt(41);
        for (int i = 0; i < count; i++) {
            double start = lastNight * DAY + DUSK + rand.nextDouble() * NIGHT;
            // Squaring leaves most meteors faint; about 1 in 200 reaches the 0.99 drawn as a fireball.
            double alpha = rand.nextDouble();
            alpha *= alpha;
            Vector3d radiant = randomPoint(rand);
            // Perpendicular to the radiant, so the trail runs away from it along a great circle.
            Vector3d direction = new Vector3d(radiant).cross(randomPoint(rand)).normalize();
            Vector3f color = ColorUtils.fromTemperature(3000.0D + rand.nextDouble() * 9000.0D);
            night.add(new Meteor(start, alpha, radiant, direction, new Vector3d(color.x, color.y, color.z)));
        }
        meteors = night;
    }

    /**
     * @return A point spread evenly over the unit sphere, in the equatorial frame the stars use.
     */
    private static Vector3d randomPoint(Random rand) {
        double rightAscension = 360.0D * rand.nextDouble();
        double declination = Math.toDegrees(Math.asin(2.0D * rand.nextDouble() - 1.0D));
        Vector3f pos = StarRenderer.getPosition(rightAscension, declination);
        return new Vector3d(pos.x, pos.y, pos.z).normalize();
    }

    /**
     * @return The meteors of the night last generated.
     */
    public static List<Meteor> getMeteors() {
        return meteors;
    }
}
