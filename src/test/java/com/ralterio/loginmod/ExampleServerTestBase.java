/*
 * Gives each test its own server on a JUnit temp folder and keeps everything it prints in memory.
 * start builds the server, stop runs it on empty input so the stop event fires and players leave,
 * and restartWith writes the SERVER config between the two.
 */
package com.ralterio.loginmod;

import com.ralterio.loginmod.example.ExampleServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the mod in the example server on a fresh world folder, one server per test.
 */
abstract class ExampleServerTestBase {
    @TempDir
    Path world;

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private ExampleServer example;

    @BeforeEach
    void start() throws IOException {
        example = new ExampleServer(world, new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void stop() throws IOException {
        // An empty reader ends run at once, just as a stop line would.
        example.run(new BufferedReader(Reader.nullReader()));
    }

    void restartWith(String toml) throws IOException {
        stop();
        // The same path the server constructor reads; the whole file is replaced.
        Path file = world.resolve("serverconfig/login_for_minecraft-server.toml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, toml);
        start();
    }

    /**
     * Feeds the lines to the example and returns what they printed.
     */
    String type(String... lines) {
        output.reset();
        for (String line : lines) {
            // Lines go to handle directly, untrimmed, so a "stop" line is taken as a player name
            // rather than stopping.
            example.handle(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    ServerPlayer player(String name) {
        return example.getServer().getPlayerList().getPlayerByName(name);
    }

    String accountsFile() throws IOException {
        return Files.readString(world.resolve("login_for_minecraft_accounts.json"));
    }
}
