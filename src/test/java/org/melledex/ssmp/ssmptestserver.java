package org.melledex.ssmp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandinServer;

/**
 * Base of the tests: enables the plug-in from its plugin.yml on the stand-in server in a folder of
 * its own, and runs console lines as README's start command takes them. "wait" runs its ticks at
 * once.
 */
abstract class ssmptestserver {

    @TempDir
    File folder;

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private int read;
    private StandinServer server;
    ssmp plugin;

    @BeforeEach
    void start() {
        server = new StandinServer(folder, new PrintStream(output, true, StandardCharsets.UTF_8), false);
        try (InputStream pluginYml = ssmp.class.getResourceAsStream("/plugin.yml")) {
            plugin = (ssmp) server.load(ssmp.class.getClassLoader(), pluginYml);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    void restart() {
        server.stop();
        start();
    }

    /** Runs the lines and returns all that was printed since the last run, start-up included. */
    String run(String... lines) {
        for (String line : lines) server.handle(line);
        byte[] all = output.toByteArray();
        String printed = new String(Arrays.copyOfRange(all, read, all.length), StandardCharsets.UTF_8);
        read = all.length;
        return printed;
    }

    YamlConfiguration file(String path) {
        return YamlConfiguration.loadConfiguration(new File(folder, "plugins/AlexsSimplePlugin/" + path));
    }

    /** Sets one value in a plug-in file; the plug-in sees it after a restart or reload. */
    void edit(String path, String key, Object value) {
        YamlConfiguration config = file(path);
        config.set(key, value);
        try {
            config.save(new File(folder, "plugins/AlexsSimplePlugin/" + path));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    int balance(String name) {
        return file("economy/economy.yml").getInt("players." + uuid(name) + ".balance");
    }

    static String uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    static void assertHas(String output, String... expected) {
        for (String text : expected) assertTrue(output.contains(text), "missing \"" + text + "\" in:\n" + output);
    }

    static void assertLacks(String output, String... unexpected) {
        for (String text : unexpected) assertTrue(!output.contains(text), "unexpected \"" + text + "\" in:\n" + output);
    }

    static int count(String output, String text) {
        return output.split(Pattern.quote(text), -1).length - 1;
    }
}
