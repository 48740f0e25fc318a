// Stand-in for the host (Minecraft): only what this mod and its example server call.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public void send(String text) {
        server.print("[" + player.getGameProfile().getName() + "] " + text);
    }

    public void disconnect(Component reason) {
        // Unlike Minecraft, nothing happens unless this exact player is still in the list.
        if (server.getPlayerList().getPlayer(player.getUUID()) == player) {
            server.print("[" + player.getGameProfile().getName() + " kicked] " + reason.getString());
            server.getPlayerList().remove(player);
        }
    }
}
