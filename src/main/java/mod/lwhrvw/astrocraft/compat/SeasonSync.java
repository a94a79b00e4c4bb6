package mod.lwhrvw.astrocraft.compat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

import me.shedaniel.autoconfig.AutoConfig;
import me.shedaniel.autoconfig.ConfigHolder;

import mod.lwhrvw.astrocraft.Astrocraft;
import mod.lwhrvw.astrocraft.config.AstrocraftConfig;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.event.Level;

/**
 * Makes the year of the sky as long as the year of a seasons mod, read from that mod's config.
 */
public class SeasonSync {

    /**
     * Serene Seasons: twelve sub-seasons of sub_season_duration days (default 8) make a year.
     */
    public static void sereneSeasonsSyncConfig() {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("sereneseasons/seasons.toml");
        try {
            // Plain TOML: [section] headers and key = value lines, # starting a comment
            String section = "";
            for (String line : Files.readAllLines(file)) {
                line = line.replaceFirst("#.*", "").trim();
                if (line.startsWith("[")) section = line;
                else if (section.equals("[time_settings]") && line.matches("sub_season_duration\\s*=.*")) {
                    setYearLength(12 * Double.parseDouble(line.substring(line.indexOf('=') + 1).trim()));
                    return;
                }
            }
            Astrocraft.log(Level.WARN, "No sub_season_duration in " + file + "; the year length is kept");
        } catch (Exception e) {
            Astrocraft.log(Level.WARN, "Could not read " + file + " (" + e + "); the year length is kept");
        }
    }

    /**
     * Fabric Seasons: seasonLength holds the four season lengths in ticks, or, in older versions,
     * one length for each of the four.
     */
    public static void fabricSeasonsSyncConfig() {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("seasons.json");
        try (Reader reader = Files.newBufferedReader(file)) {
            JsonElement length = JsonParser.parseReader(reader).getAsJsonObject().get("seasonLength");
            if (length == null) {
                Astrocraft.log(Level.WARN, "No seasonLength in " + file + "; the year length is kept");
                return;
            }
            double ticks = 0;
            if (length.isJsonObject()) {
                JsonObject seasons = length.getAsJsonObject();
                for (String season : new String[]{"springLength", "summerLength", "fallLength", "winterLength"}) {
                    // A missing season has the mod's default of 28 days
                    ticks += seasons.has(season) ? seasons.get(season).getAsDouble() : 672000;
                }
            } else {
                ticks = 4 * length.getAsDouble();
            }
            setYearLength(ticks / 24000);
        } catch (Exception e) {
            Astrocraft.log(Level.WARN, "Could not read " + file + " (" + e + "); the year length is kept");
        }
    }

    // Saved through the holder, so the file keeps it and the save listener rebuilds the sky
    private static void setYearLength(double days) {
        ConfigHolder<AstrocraftConfig> holder = AutoConfig.getConfigHolder(AstrocraftConfig.class);
        if (holder.getConfig().planetTimeOptions.yearLength == days) return;
        holder.getConfig().planetTimeOptions.yearLength = days;
        holder.save();
        Astrocraft.log("Year length set to " + days + " days to match the seasons");
    }
}
