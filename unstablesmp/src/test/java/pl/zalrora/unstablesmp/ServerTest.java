package pl.zalrora.unstablesmp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;
import standin.ProfileService;

/**
 * Starts the stand-in server in a fresh folder with the plug-in loaded from the classpath, and
 * drives it with the same lines the console reads. Skin lookups go to the profile service
 * stand-in on loopback.
 */
abstract class ServerTest {
    /**
     * Shared by all tests and started once. URLs are built from port() rather than from the 0
     * passed to start().
     */
    static ProfileService profiles;

    @TempDir
    File folder;
    /**
     * Output keeps accumulating across restart(); run() slices it by size, so it is never cleared.
     */
    final List<String> output = new ArrayList<>();
    Console console;

    @BeforeEach
    void startServer() throws IOException {
        if (profiles == null) profiles = ProfileService.start(0);
        String base = "http://127.0.0.1:" + profiles.port();
        // The skins section is appended after settings(), so settings() must not write one of its
        // own. The leading newline keeps it on its own line when settings() does not end in one.
        writeConfig(settings() + "\nskins:\n  profile-url: " + base + "/users/profiles/minecraft/\n"
                + "  session-url: " + base + "/session/minecraft/profile/\n");
        // The config is written before the start so the plug-in reads it on its first load.
        console = Console.start(folder, output::add);
    }

    /** Settings written to config.yml before the first start (anything but the skins section). */
    String settings() {
        return "";
    }

    @AfterEach
    void stopServer() {
        if (console != null) console.stop();
    }

    /**
     * Restarts in the same folder, so the plug-in's data files survive.
     */
    void restart() {
        console.stop();
        console = Console.start(folder, output::add);
    }

    /** Runs the lines and returns only the output they produced. */
    List<String> run(String... lines) {
        // The size is taken before executing, so only lines added while these commands run are
        // returned. The copy is not affected by later output.
        int from = output.size();
        for (String line : lines) console.execute(line);
        return new ArrayList<>(output.subList(from, output.size()));
    }

    File dataFile(String name) {
        return new File(folder, "plugins/UnstableSMP/" + name);
    }

    String read(String name) throws IOException {
        return Files.readString(dataFile(name).toPath(), StandardCharsets.UTF_8);
    }

    private void writeConfig(String yaml) {
        write("config.yml", yaml);
    }

    /** Writes a file in the plug-in's data folder (also before start, from settings()). */
    void write(String name, String text) {
        try {
            File file = dataFile(name);
            // The plug-in folder may not exist yet when this is called from settings() before the
            // start.
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** One field of the console's show lines, e.g. show("Bob", "name"). */
    String show(String player, String field) {
        String prefix = "[show " + player + "] " + field + ": ";
        // The first matching line wins; a missing field gives "" instead of failing.
        return run("show " + player).stream().filter(line -> line.startsWith(prefix)).findFirst().orElse("").substring(prefix.length());
    }

    /** The raw textures value of the player's profile, or "none". */
    String textures(String player) {
        String profile = show(player, "profile");
        // 11 is the length of ", textures ", so the rest of the line is the value.
        return profile.substring(profile.indexOf(", textures ") + 11);
    }

    /** The name whose skin the player wears (the profile named in the textures value), or "none". */
    String skinOf(String player) {
        String value = textures(player);
        if (value.equals("none")) return value;
        // The textures value is Base64 of a JSON object carrying the profileName field.
        String json = new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
        return JsonParser.parseString(json).getAsJsonObject().get("profileName").getAsString();
    }

    static void assertHas(List<String> lines, String expected) {
        // Matches a substring of any line, not a whole line.
        assertTrue(lines.stream().anyMatch(line -> line.contains(expected)), () -> "no line contains \"" + expected + "\" in " + lines);
    }

    static void assertLacks(List<String> lines, String unexpected) {
        assertTrue(lines.stream().noneMatch(line -> line.contains(unexpected)), () -> "a line contains \"" + unexpected + "\" in " + lines);
    }
}
