/*
 * Checks the hooks that adapt to other mods by faking their presence: each test puts a folder
 * holding a fabric.mod.json with that mod's id on a fresh context class loader and reruns
 * CompatManager.onLoad, which reads the other mod's file under config/ and either sets the year
 * length or rewrites that file. The loader is put back after each test and the written files are
 * deleted at the end.
 */
package mod.lwhrvw.astrocraft.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import mod.lwhrvw.astrocraft.Astrocraft;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompatTest {
    static final Path CONFIG = Path.of("config");
    static final ClassLoader GAME = Thread.currentThread().getContextClassLoader();
    /**
     * Mixed separators and line endings, with three caching keys set to true and one other key.
     */
    static final String BAD_OPTIMIZATIONS = "# BadOptimizations\r\nenable_lightmap_caching: true\n"
            + "enable_sky_color_caching = true\nenable_sky_angle_caching_in_worldrenderer:true\nlog_config: true\n";
    @TempDir
    static Path mods;

    static void write(String file, String text) throws IOException {
        Files.createDirectories(CONFIG.resolve(file).getParent());
        Files.writeString(CONFIG.resolve(file), text);
    }

    static double yearLength() {
        return Astrocraft.CONFIG.planetTimeOptions.yearLength;
    }

    // Puts the mod on the classpath, as the loader finds mods, and runs the hooks again
    static void loadWith(String id) throws IOException {
        Path mod = Files.createDirectories(mods.resolve(id));
        Files.writeString(mod.resolve("fabric.mod.json"), "{\"schemaVersion\": 1, \"id\": \"" + id + "\"}");
        // The new loader's parent is the game's loader, so only the mod folder is added.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[]{mod.toUri().toURL()}, GAME));
        CompatManager.onLoad();
    }

    @BeforeAll
    static void start() throws IOException {
        // Without a saved file, initialising starts from the default year of 8.
        Files.deleteIfExists(CONFIG.resolve("astrocraft.json"));
        write("sereneseasons/seasons.toml", "[time_settings]\n\t#Days in a sub-season\n\tsub_season_duration = 10 # days\n");
        write("seasons.json", "{\"seasonLength\": {\"springLength\": 480000, \"summerLength\": 480000, "
                + "\"fallLength\": 480000, \"winterLength\": 480000}}");
        write("badoptimizations.txt", BAD_OPTIMIZATIONS);
        // No other mod is loaded, so no hook runs
        new Astrocraft().onInitialize();
        assertEquals(8, yearLength());
    }

    @AfterEach
    void unload() {
        Thread.currentThread().setContextClassLoader(GAME);
    }

    @AfterAll
    static void clean() throws IOException {
        for (String file : new String[]{"sereneseasons/seasons.toml", "sereneseasons", "seasons.json", "badoptimizations.txt", "astrocraft.json"}) {
            Files.deleteIfExists(CONFIG.resolve(file));
        }
    }

    @Test
    void sereneSeasonsSetsTheYearAndSavesIt() throws IOException {
        loadWith("sereneseasons");
        // The ten-day sub-season setting gives a 120-day year, and the value is saved to
        // astrocraft.json.
        assertEquals(120, yearLength());
        assertEquals(120, JsonParser.parseString(Files.readString(CONFIG.resolve("astrocraft.json"))).getAsJsonObject()
                .getAsJsonObject("planetTimeOptions").get("yearLength").getAsDouble());
    }

    @Test
    void fabricSeasonsSetsTheYear() throws IOException {
        loadWith("seasons");
        // Four seasons of 480000 ticks make 1920000 ticks, that is 80 days of 24000 ticks.
        assertEquals(80, yearLength());
    }

    @Test
    void badOptimizationsCachingIsTurnedOffOnce() throws IOException {
        // Each true after a caching key and its separator becomes false; separators, line endings
        // and log_config are kept.
        String patched = BAD_OPTIMIZATIONS.replaceAll("(caching\\w*\\W*)true", "$1false");
        loadWith("badoptimizations");
        assertEquals(patched, Files.readString(CONFIG.resolve("badoptimizations.txt")));
        // A second load leaves the already patched file unchanged.
        loadWith("badoptimizations");
        assertEquals(patched, Files.readString(CONFIG.resolve("badoptimizations.txt")));
    }
}
