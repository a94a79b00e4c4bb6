/*
 * Checks that a config file written before the config is first read is what the mod loads: the
 * file sets only magnitudeLimit, and the limit then read is 4.7 rather than the 6.2 seen with no
 * file.
 */
package mod.lwhrvw.astrocraft.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import mod.lwhrvw.astrocraft.Astrocraft;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConfigFileTest {
    static final Path FILE = Path.of("config/astrocraft.json");

    @BeforeAll
    static void writeFile() throws IOException {
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, "{\"magnitudeLimit\": 4.5}");
    }

    @AfterAll
    static void deleteFile() throws IOException {
        Files.deleteIfExists(FILE);
    }

    @Test
    void configIsLoadedFromTheFileWhenTheClassLoads() {
        assertEquals(4.7, Astrocraft.getMagnitudeLimit(), 1e-6);
    }
}
