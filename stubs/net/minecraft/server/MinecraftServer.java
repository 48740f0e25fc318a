// Stand-in for the host (Minecraft): only what this mod and its example server call.
package net.minecraft.server;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldPath;
    private final PrintStream out;
    private final PlayerList playerList = new PlayerList();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new HashMap<>();

    public MinecraftServer(Path worldPath, PrintStream out) {
        this.worldPath = worldPath;
        this.out = out;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    /**
     * Null when no level of that dimension is loaded.
     */
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Path getWorldPath(LevelResource resource) {
        return worldPath.resolve(resource.getId()).normalize();
    }

    /**
     * Where everything that reaches the console or a player's client is printed.
     */
    public void print(String line) {
        out.println(line);
    }

    public void sendSystemMessage(Component message) {
        print("[console] " + message.getString());
    }
}
