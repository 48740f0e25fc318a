/*
 * Runs the mod inside a console-driven dedicated server with no client. The static block builds
 * the mod once per JVM and puts its two handler classes on NeoForge.EVENT_BUS. Each constructor
 * then adds the levels, loads the SERVER config from the world folder, and posts the start and
 * command-registration events, in that order. run feeds lines to handle, which sends them to the
 * shared command dispatcher, posts player events, or acts for a named player. What players and the
 * console are sent goes to the given PrintStream, and logins pass through the mixin's profile
 * handler, reached by reflection.
 */
package com.ralterio.loginmod.example;

import com.electronwill.nightconfig.core.file.FileConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.authlib.GameProfile;
import com.ralterio.loginmod.Loginforminecraft;
import com.ralterio.loginmod.event.AuthEventHandler;
import com.ralterio.loginmod.event.ServerSetupHandler;
import com.ralterio.loginmod.mixin.ServerLoginPacketListenerMixin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Does the host's part for the mod: loads it as NeoForge would on a dedicated server, then turns
 * each line of input into the host's events and commands and prints what reaches a player or the
 * console.
 */
public final class ExampleServer {
    /**
     * Spawn of every level and where join first places a player, at the block centre: 0 + 0.5, 64,
     * 0 + 0.5 gives 0.5, 64.00, 0.5 before the mod moves them.
     */
    private static final BlockPos WORLD_SPAWN = new BlockPos(0, 64, 0);
    /**
     * Static because the mod registers its config in it in the static block; every ExampleServer
     * in the JVM fills that same SERVER config from its own world folder.
     */
    private static final ModContainer CONTAINER = new ModContainer();

    // The loader constructs the mod and registers its subscribers once per game.
    static {
        // A freshly built bus serves as the mod's own bus, apart from NeoForge.EVENT_BUS on which
        // the handler classes listen.
        new Loginforminecraft(BusBuilder.builder().build(), CONTAINER);
        NeoForge.EVENT_BUS.register(ServerSetupHandler.class);
        NeoForge.EVENT_BUS.register(AuthEventHandler.class);
    }

    private final DedicatedServer server;
    /**
     * The mod's commands reach this dispatcher only through the RegisterCommandsEvent posted at
     * the end of the constructor.
     */
    private final Commands commands = new Commands();
    /**
     * Names added by an "op" line, compared exactly in act; an op's commands run at permission
     * level 4, anyone else's at 0.
     */
    private final Set<String> operators = new HashSet<>();

    public static void main(String[] args) throws IOException {
        ExampleServer example = new ExampleServer(Path.of(args.length > 0 ? args[0] : "world"), System.out);
        example.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /**
     * Starts a server on the world folder: levels, the SERVER config, then the start events.
     */
    public ExampleServer(Path world, PrintStream out) throws IOException {
        server = new DedicatedServer(world, out);
        for (String id : List.of("overworld", "the_nether", "the_end")) {
            addLevel(ResourceLocation.withDefaultNamespace(id));
        }
        for (ResourceLocation id : dataPackDimensions()) {
            addLevel(id);
        }
        // The file is world/serverconfig/<MODID>-server.toml, the same path
        // ExampleServerTestBase.restartWith writes.
        Path configFile = world.resolve("serverconfig").resolve(Loginforminecraft.MODID + "-server.toml");
        Files.createDirectories(configFile.getParent());
        // READ_NOTHING makes a missing file load as an empty config rather than fail, which is
        // what a fresh world gets.
        FileConfig config = FileConfig.builder(configFile, TomlFormat.instance())
                .onFileNotFound(FileNotFoundAction.READ_NOTHING).sync().build();
        config.load();
        // The file reaches the SERVER config before ServerStartingEvent, so the start handlers
        // already see its values.
        CONTAINER.getConfig(ModConfig.Type.SERVER).acceptConfig(config);
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        // Posted with this instance's dispatcher, so each new ExampleServer gets the mod's
        // commands registered again.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    public DedicatedServer getServer() {
        return server;
    }

    private void addLevel(ResourceLocation id) {
        server.addLevel(new ServerLevel(ResourceKey.create(Registries.DIMENSION, id), WORLD_SPAWN));
    }

    /**
     * Each data/NAMESPACE/dimension/NAME.json in a classpath folder declares NAMESPACE:NAME.
     */
    private static List<ResourceLocation> dataPackDimensions() throws IOException {
        List<ResourceLocation> ids = new ArrayList<>();
        // getResources returns one URL per classpath root holding a data folder, so main and test
        // resources are both scanned.
        Enumeration<URL> roots = ExampleServer.class.getClassLoader().getResources("data");
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            // Only folders on disk are read; a data folder inside a jar has a non-file URL and is
            // skipped.
            if (!root.getProtocol().equals("file")) {
                continue;
            }
            Path data;
            try {
                data = Path.of(root.toURI());
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            // Depth 3 reaches data/NAMESPACE/dimension/NAME.json; after relativize such a path has
            // exactly three names, e.g. login_for_minecraft/dimension/login.json gives
            // login_for_minecraft:login.
            try (Stream<Path> files = Files.walk(data, 3)) {
                files.map(data::relativize)
                        .filter(p -> p.getNameCount() == 3 && p.getName(1).toString().equals("dimension")
                                && p.getName(2).toString().endsWith(".json"))
                        .forEach(p -> ids.add(ResourceLocation.fromNamespaceAndPath(p.getName(0).toString(),
                                p.getName(2).toString().replaceFirst("\\.json$", ""))));
            }
        }
        return ids;
    }

    /**
     * Handles lines until "stop" or the end of input, then stops the server, which disconnects
     * every player after ServerStoppingEvent.
     */
    public void run(BufferedReader in) throws IOException {
        String line;
        // Lines are trimmed before the stop check, so "  stop " also ends the loop; end of input
        // stops the same way.
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            try {
                handle(line.trim());
            } catch (RuntimeException e) {
                server.print("[example] cannot do \"" + line + "\": " + e);
            }
        }
        // Stopping is posted while players are still online, so the stop handlers see every
        // player; JobsTest shows positions saved by it.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.getPlayerList().getPlayers().forEach(server.getPlayerList()::remove);
    }

    public void handle(String line) {
        // run passes trimmed lines, so whitespace-only lines also end here.
        if (line.isEmpty()) {
            return;
        }
        if (line.startsWith("/")) {
            // Console commands have no player entity and run at permission level 4.
            commands.performPrefixedCommand(new CommandSourceStack(server, null, 4), line);
            return;
        }
        // Split on runs of spaces; words[0] is a verb or a player name, e.g. "move Steve 3 100 3"
        // gives move, Steve, 3, 100, 3. A missing word throws ArrayIndexOutOfBoundsException,
        // which run reports.
        String[] words = line.split(" +");
        switch (words[0]) {
            // Without a UUID a random one is used; join hands it to the login handler, which may
            // give back another.
            case "join" -> join(words[1], words.length > 2 ? UUID.fromString(words[2]) : UUID.randomUUID());
            // Each tick line is one PlayerTickEvent.Post per online player; checks that wait on
            // time act only when such a line comes.
            case "tick" -> server.getPlayerList().getPlayers()
                    .forEach(player -> NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player)));
            case "leave" -> withPlayer(words[1], player -> server.getPlayerList().remove(player));
            case "move" -> withPlayer(words[1], player -> player.setPos(
                    Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
            case "use" -> withPlayer(words[1], this::use);
            case "op" -> operators.add(words[1]);
            // Any other first word is a player name and the rest is what they type, e.g. "Steve
            // /login pass1" runs /login pass1 as Steve. A player named like one of the verbs above
            // cannot be addressed this way.
            default -> withPlayer(words[0], player -> act(player, line.substring(words[0].length()).trim()));
        }
    }

    /**
     * The login profile passes ServerLoginPacketListenerMixin's handler, called here in Mixin's place.
     */
    private void join(String name, UUID uuid) {
        GameProfile profile;
        try {
            // The private server field is filled before the handler is invoked on a profile made
            // from the typed name and UUID; the profile it returns is the one that joins.
            ServerLoginPacketListenerMixin listener = new ServerLoginPacketListenerMixin();
            Field serverField = ServerLoginPacketListenerMixin.class.getDeclaredField("server");
            serverField.setAccessible(true);
            serverField.set(listener, server);
            Method handler = ServerLoginPacketListenerMixin.class.getDeclaredMethod(
                    "login_for_minecraft$forceOfflineUuid", GameProfile.class);
            handler.setAccessible(true);
            profile = (GameProfile) handler.invoke(listener, new GameProfile(uuid, name));
        } catch (ReflectiveOperationException e) {
            // InvocationTargetException is a ReflectiveOperationException too, so an exception
            // thrown inside the handler also surfaces here, and run prints it as a failed line.
            throw new IllegalStateException("ServerLoginPacketListenerMixin no longer fits the example", e);
        }
        // The lookup uses the returned profile's id, so two joins whose names map to one id
        // disconnect the earlier player first.
        ServerPlayer online = server.getPlayerList().getPlayer(profile.getId());
        if (online != null) {
            online.connection.disconnect(Component.literal("You logged in from another location"));
        }
        // "local" is the address /auth getPlayerInfo later reports as the last IP.
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile, "local");
        // Position is set before placeNewPlayer, so join handlers start from the spawn centre.
        player.setPos(WORLD_SPAWN.getX() + 0.5, WORLD_SPAWN.getY(), WORLD_SPAWN.getZ() + 0.5);
        server.getPlayerList().placeNewPlayer(player);
    }

    private void act(ServerPlayer player, String input) {
        String name = player.getGameProfile().getName();
        if (input.startsWith("/")) {
            // Non-ops run at 0, so a command needing a higher level is refused, shown as Unknown
            // command in the tests.
            commands.performPrefixedCommand(new CommandSourceStack(server, player, operators.contains(name) ? 4 : 0), input);
        } else if (!NeoForge.EVENT_BUS.post(new ServerChatEvent(player)).isCanceled()) {
            server.getPlayerList().getPlayers()
                    .forEach(p -> p.sendSystemMessage(Component.literal("<" + name + "> " + input)));
        }
    }

    private void use(ServerPlayer player) {
        // Posted in this fixed order, which is also the order the cancelled names are printed in.
        List<Event> events = List.of(new PlayerInteractEvent.RightClickBlock(player),
                new PlayerInteractEvent.LeftClickBlock(player), new PlayerInteractEvent.RightClickItem(player),
                new PlayerInteractEvent.EntityInteract(player), new PlayerInteractEvent.EntityInteractSpecific(player),
                new AttackEntityEvent(player));
        List<String> cancelled = new ArrayList<>();
        for (Event event : events) {
            // Events that are not cancellable are never listed.
            if (NeoForge.EVENT_BUS.post(event) instanceof ICancellableEvent c && c.isCanceled()) {
                cancelled.add(event.getClass().getSimpleName());
            }
        }
        server.print("[" + player.getGameProfile().getName() + " use] cancelled: "
                + (cancelled.isEmpty() ? "none" : String.join(", ", cancelled)));
    }

    private void withPlayer(String name, Consumer<ServerPlayer> action) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        // An unknown name prints a notice instead of throwing, so run never sees an error for it.
        if (player == null) {
            server.print("[example] no player named " + name + " is online");
        } else {
            action.accept(player);
        }
    }
}
