package mod.lwhrvw.astrocraft.compat;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import mod.lwhrvw.astrocraft.Astrocraft;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.event.Level;

/**
 * Turns off options of other mods that undo what this mod draws.
 */
public class ConflictPatcher {
    // BadOptimizations caches these, which freezes the sky brightness this mod changes every frame
    private static final List<String> BAD_OPTIMIZATIONS_KEYS = List.of(
            "enable_lightmap_caching", "enable_sky_color_caching", "enable_sky_angle_caching_in_worldrenderer");

    /**
     * Set BadOptimizations' caching options that conflict to false, keeping every other line. It
     * reads its config before any mod starts, so the change counts from the next launch.
     */
    public static void patchBadOptimizations() {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("badoptimizations.txt");
        if (!Files.exists(file)) return;
        try {
            StringBuilder patched = new StringBuilder();
            boolean changed = false;
            // Line by line, each line keeping its own line ending
            for (String line : Files.readString(file).split("(?<=\n)")) {
                Properties entry = new Properties();
                entry.load(new StringReader(line));
                for (String key : BAD_OPTIMIZATIONS_KEYS) {
                    String value = entry.getProperty(key, "").trim();
                    if (value.equalsIgnoreCase("true")) {
                        int at = line.lastIndexOf(value);
                        line = line.substring(0, at) + "false" + line.substring(at + value.length());
                        changed = true;
                    }
                }
                patched.append(line);
            }
            if (!changed) return;
            Files.writeString(file, patched);
            Astrocraft.log(Level.WARN, "Turned off BadOptimizations' lightmap and sky caching, which stop the sky from changing; restart the game for this to take effect");
        } catch (Exception e) {
            Astrocraft.log(Level.WARN, "Could not patch " + file + ": " + e);
        }
    }
}
