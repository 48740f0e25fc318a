// Stand-in for the host (Minecraft): only what this mod and its example server call.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection;
    public float fallDistance;
    private final GameProfile gameProfile;
    private final String ipAddress;
    private ServerLevel level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private double deltaX;
    private double deltaY;
    private double deltaZ;
    private boolean invulnerable;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile, String ipAddress) {
        this.server = server;
        this.level = level;
        this.gameProfile = gameProfile;
        this.ipAddress = ipAddress;
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    public UUID getUUID() {
        return gameProfile.getId();
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public Level level() {
        return level;
    }

    public ServerLevel serverLevel() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    /**
     * Moves within the current level, as the player's own movement does; the client is not told.
     */
    public void setPos(double x, double y, double z) {
        // Unlike Minecraft, whose setPos leaves the motion vector alone, this stub sets the delta
        // movement to the displacement, so any move that changes a coordinate makes isStill false
        // until setDeltaMovement(0, 0, 0).
        setDeltaMovement(x - this.x, y - this.y, z - this.z);
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
        // Minecraft sends the client a position packet here; this stub only prints a line through
        // the connection.
        connection.send(String.format(Locale.ROOT, "(teleported to %s %.2f %.2f %.2f)",
                level.dimension().location(), x, y, z));
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public void setDeltaMovement(double x, double y, double z) {
        deltaX = x;
        deltaY = y;
        deltaZ = z;
    }

    public boolean isStill() {
        return deltaX == 0 && deltaY == 0 && deltaZ == 0;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void sendSystemMessage(Component message) {
        connection.send(message.getString());
    }
}
