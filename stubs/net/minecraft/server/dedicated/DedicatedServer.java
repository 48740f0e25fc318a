// Stand-in for the host (Minecraft): only what this mod and its example server call.
package net.minecraft.server.dedicated;

import java.io.PrintStream;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public class DedicatedServer extends MinecraftServer {
    public DedicatedServer(Path worldPath, PrintStream out) {
        super(worldPath, out);
    }
}
