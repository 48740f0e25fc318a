/*
 * Holds the server's login state as a singleton: init creates it, shutdown clears it, and get
 * returns null before init and after shutdown. In-memory session data (authenticated UUIDs,
 * locations captured per player, wrong-password counters) sits beside the persistent
 * AccountStorage. Account operations hash and verify through PasswordUtil and report a Result
 * code. Players waiting to log in are placed at a temporary spawn chosen by resolveSpawnLevel and
 * kept there by lockToTempSpawn. After login, restoreOriginalLocation sends them to their saved
 * last location or to the world spawn.
 */
package com.ralterio.loginmod.auth;

import com.ralterio.loginmod.Config;
import com.ralterio.loginmod.Loginforminecraft;

import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class AuthManager {

    /**
     * Built from MODID, so the key reads "login_for_minecraft:login". It only resolves if a
     * dimension with that id is loaded.
     */
    public static final ResourceKey<Level> LOGIN_DIMENSION = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath(Loginforminecraft.MODID, "login")
    );

    /**
     * The 0.5 offsets put the player at the centre of block (0, 0) inside the login dimension.
     */
    public static final double LOGIN_X = 0.5;
    public static final double LOGIN_Y = 100.0;
    public static final double LOGIN_Z = 0.5;

    private static AuthManager instance;

    private final MinecraftServer server;

    private final AccountStorage storage;

    private final Set<UUID> authenticatedPlayers = ConcurrentHashMap.newKeySet();

    private final Map<UUID, StoredLocation> originalLocations = new ConcurrentHashMap<>();

    private final Map<UUID, Integer> loginAttempts = new ConcurrentHashMap<>();

    private AuthManager(MinecraftServer server, Path storageFile) {
        this.server = server;
        this.storage = new AccountStorage(storageFile);
        this.storage.load();
    }

    public static void init(MinecraftServer server, Path storageFile) {
        instance = new AuthManager(server, storageFile);
    }

    /**
     * Only authenticated players have their location saved, so players still parked at the
     * temporary spawn don't overwrite their real last location. A runtime error during that loop
     * is logged, and storage is saved anyway before the singleton is cleared.
     */
    public static void shutdown() {
        if (instance != null) {
            try {
                for (ServerPlayer online : instance.server.getPlayerList().getPlayers()) {
                    if (instance.isAuthenticated(online)) {
                        instance.saveLastLocation(online);
                    }
                }
            } catch (RuntimeException e) {
                Loginforminecraft.LOGGER.error("服务器关闭时保存玩家离开位置失败", e);
            }
            instance.storage.save();
            instance = null;
        }
    }

    public static AuthManager get() {
        return instance;
    }

    public AccountStorage getStorage() {
        return storage;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean isAuthenticated(ServerPlayer player) {
        return authenticatedPlayers.contains(player.getUUID());
    }

    public boolean isAuthenticated(UUID uuid) {
        return authenticatedPlayers.contains(uuid);
    }

    /**
     * Also resets the wrong-password counter, so a later session starts counting from zero.
     */
    public void markAuthenticated(ServerPlayer player) {
        authenticatedPlayers.add(player.getUUID());
        loginAttempts.remove(player.getUUID());
        restorePlayerState(player);
    }
    public void restorePlayerState(ServerPlayer player) {
        player.setInvulnerable(false);
    }
    /**
     * Leaves the wrong-password counter in place. Only markAuthenticated resets it.
     */
    public void clearSession(UUID uuid) {
        authenticatedPlayers.remove(uuid);
        originalLocations.remove(uuid);
    }

    /**
     * The first call stores and returns 1, and each later call adds 1 and returns the new total
     * (2, 3, and so on).
     */
    public int incrementLoginAttempts(UUID uuid) {
        return loginAttempts.merge(uuid, 1, Integer::sum);
    }
    public void storeOriginalLocation(ServerPlayer player) {
        originalLocations.put(player.getUUID(), StoredLocation.of(player));
    }

    public StoredLocation getOriginalLocation(UUID uuid) {
        return originalLocations.get(uuid);
    }
    /**
     * In the login dimension the fixed LOGIN_* coordinates are used with yaw and pitch of 0. In
     * any other level the configured spawn position and facing are used.
     */
    public void teleportToTempSpawn(ServerPlayer player) {
        ServerLevel level = resolveSpawnLevel();
        if (level == null) {
            return;
        }
        if (level.dimension().equals(LOGIN_DIMENSION)) {
            player.teleportTo(level, LOGIN_X, LOGIN_Y, LOGIN_Z, 0.0f, 0.0f);
        } else {
            double x = Config.SPAWN_X.get();
            double y = Config.SPAWN_Y.get();
            double z = Config.SPAWN_Z.get();
            float yaw = Config.SPAWN_YAW.get().floatValue();
            float pitch = Config.SPAWN_PITCH.get().floatValue();
            player.teleportTo(level, x, y, z, yaw, pitch);
        }
    }
    /**
     * Teleports only when the player is in another dimension or more than one block from the
     * target. The check uses squared distance: moving 0.8 on x and 0.8 on z gives 1.28, which is
     * over 1.0, so the player is pulled back. Rotation is not checked.
     */
    public void lockToTempSpawn(ServerPlayer player) {
        ServerLevel level = resolveSpawnLevel();
        if (level == null) {
            return;
        }
        boolean isLoginDim = level.dimension().equals(LOGIN_DIMENSION);
        double tx = isLoginDim ? LOGIN_X : Config.SPAWN_X.get();
        double ty = isLoginDim ? LOGIN_Y : Config.SPAWN_Y.get();
        double tz = isLoginDim ? LOGIN_Z : Config.SPAWN_Z.get();
        if (!player.level().dimension().equals(level.dimension()) || player.distanceToSqr(tx, ty, tz) > 1.0) {
            teleportToTempSpawn(player);
        }
    }

    /**
     * Falls back in order: the login dimension if it is enabled and loaded, then the configured
     * dimension if its id parses and that level is loaded, and otherwise the overworld. A typo in
     * spawn.dimension therefore silently uses the overworld.
     */
    private ServerLevel resolveSpawnLevel() {
        if (Config.USE_LOGIN_DIMENSION.get()) {
            ServerLevel loginLevel = server.getLevel(LOGIN_DIMENSION);
            if (loginLevel != null) {
                return loginLevel;
            }
        }
        String dimId = Config.SPAWN_DIMENSION.get();
        ResourceLocation loc = ResourceLocation.tryParse(dimId);
        if (loc != null) {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, loc);
            ServerLevel level = server.getLevel(key);
            if (level != null) {
                return level;
            }
        }
        return server.overworld();
    }
    /**
     * Drops the location captured for this session and uses the account's saved last location
     * instead. A saved location in the login dimension is ignored. With no account, no saved
     * location, or a dimension that no longer resolves, the player goes to the world spawn.
     */
    public void restoreOriginalLocation(ServerPlayer player) {
        originalLocations.remove(player.getUUID());
        PlayerAccount account = storage.get(player.getGameProfile().getName());
        if (account != null && account.hasLastLocation()) {
            ServerLevel level = resolveLevel(account.getLastDimension());
            if (level != null && !level.dimension().equals(LOGIN_DIMENSION)) {
                player.teleportTo(level, account.getLastX(), account.getLastY(), account.getLastZ(),
                        account.getLastYaw(), account.getLastPitch());
                return;
            }
        }
        teleportToWorldSpawn(player);
    }

    private void teleportToWorldSpawn(ServerPlayer player) {
        ServerLevel overworld = server.overworld();
        BlockPos spawn = overworld.getSharedSpawnPos();
        // Centres the player on the shared spawn block and keeps the player's current yaw and
        // pitch.
        player.teleportTo(overworld, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5,
                player.getYRot(), player.getXRot());
    }
    /**
     * Players standing in the login dimension are skipped, so the waiting spot is never saved as a
     * last location. Each successful call rewrites the whole accounts file.
     */
    public void saveLastLocation(ServerPlayer player) {
        if (player.level().dimension().equals(LOGIN_DIMENSION)) {
            return;
        }
        PlayerAccount account = storage.get(player.getGameProfile().getName());
        if (account == null) {
            return;
        }
        account.setLastLocation(
                player.level().dimension().location().toString(),
                player.getX(), player.getY(), player.getZ(),
                player.getYRot(), player.getXRot());
        storage.save();
    }

    /**
     * Returns null for a null id, an id that fails to parse, or a dimension that is not loaded.
     */
    private ServerLevel resolveLevel(String dimensionId) {
        if (dimensionId == null) return null;
        ResourceLocation loc = ResourceLocation.tryParse(dimensionId);
        if (loc == null) return null;
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, loc);
        return server.getLevel(key);
    }

    /**
     * Changes only the fallback position. While USE_LOGIN_DIMENSION is true and the login
     * dimension is loaded, resolveSpawnLevel still picks the login dimension.
     */
    public void setTempSpawn(String dimension, double x, double y, double z, float yaw, float pitch) {
        Config.SPAWN_DIMENSION.set(dimension);
        Config.SPAWN_X.set(x);
        Config.SPAWN_Y.set(y);
        Config.SPAWN_Z.set(z);
        Config.SPAWN_YAW.set((double) yaw);
        Config.SPAWN_PITCH.set((double) pitch);
        Config.SPAWN_PITCH.save(); // writes the whole config file
    }

    /**
     * Outcome codes returned by the account operations below.
     */
    public enum Result {
        SUCCESS,
        ALREADY_REGISTERED,
        NOT_REGISTERED,
        WRONG_PASSWORD,
        INVALID_PASSWORD,
        PASSWORD_MISMATCH,
        ALREADY_LOGGED_IN,
        NOT_LOGGED_IN
    }

    /**
     * Checks run in a fixed order: the confirmation match, then password validity, then whether
     * the name is taken. So two different, invalid passwords report PASSWORD_MISMATCH. The account
     * stores the offline UUID for the name and the creation time, and put saves it to disk at
     * once.
     */
    public Result register(String username, String password, String confirmPassword) {
        if (!password.equals(confirmPassword)) {
            return Result.PASSWORD_MISMATCH;
        }
        if (!PasswordUtil.isValidPassword(password)) {
            return Result.INVALID_PASSWORD;
        }
        if (storage.isRegistered(username)) {
            return Result.ALREADY_REGISTERED;
        }
        String hash = PasswordUtil.hash(password);
        UUID offlineUuid = OfflineUuidUtil.getOfflineUuid(username);
        PlayerAccount account = new PlayerAccount(username, hash, offlineUuid.toString(), System.currentTimeMillis());
        storage.put(account);
        Loginforminecraft.LOGGER.info("玩家 {} 注册成功", username);
        return Result.SUCCESS;
    }

    /**
     * Same as register but without a confirmation password and without the log line.
     */
    public Result adminRegister(String username, String password) {
        if (!PasswordUtil.isValidPassword(password)) {
            return Result.INVALID_PASSWORD;
        }
        if (storage.isRegistered(username)) {
            return Result.ALREADY_REGISTERED;
        }
        String hash = PasswordUtil.hash(password);
        UUID offlineUuid = OfflineUuidUtil.getOfflineUuid(username);
        storage.put(new PlayerAccount(username, hash, offlineUuid.toString(), System.currentTimeMillis()));
        return Result.SUCCESS;
    }

    /**
     * Only checks credentials. Session state and wrong-password counters are left to the caller.
     */
    public Result checkLogin(String username, String password) {
        PlayerAccount account = storage.get(username);
        if (account == null) {
            return Result.NOT_REGISTERED;
        }
        if (!PasswordUtil.verify(password, account.getPasswordHash())) {
            return Result.WRONG_PASSWORD;
        }
        return Result.SUCCESS;
    }

    /**
     * The old password is verified before the new one is validated, so a wrong old password
     * reports WRONG_PASSWORD even if the new one is also invalid. put stores the same object again
     * and saves the file.
     */
    public Result changePassword(String username, String oldPassword, String newPassword) {
        PlayerAccount account = storage.get(username);
        if (account == null) {
            return Result.NOT_REGISTERED;
        }
        if (!PasswordUtil.verify(oldPassword, account.getPasswordHash())) {
            return Result.WRONG_PASSWORD;
        }
        if (!PasswordUtil.isValidPassword(newPassword)) {
            return Result.INVALID_PASSWORD;
        }
        account.setPasswordHash(PasswordUtil.hash(newPassword));
        storage.put(account);
        return Result.SUCCESS;
    }

    /**
     * Skips checking the old password. Apart from that, it matches changePassword.
     */
    public Result adminUpdatePassword(String username, String newPassword) {
        PlayerAccount account = storage.get(username);
        if (account == null) {
            return Result.NOT_REGISTERED;
        }
        if (!PasswordUtil.isValidPassword(newPassword)) {
            return Result.INVALID_PASSWORD;
        }
        account.setPasswordHash(PasswordUtil.hash(newPassword));
        storage.put(account);
        return Result.SUCCESS;
    }

    /**
     * Removes only the stored account. Any session state for the player stays as it is.
     */
    public Result unregister(String username, String password) {
        PlayerAccount account = storage.get(username);
        if (account == null) {
            return Result.NOT_REGISTERED;
        }
        if (!PasswordUtil.verify(password, account.getPasswordHash())) {
            return Result.WRONG_PASSWORD;
        }
        storage.remove(username);
        return Result.SUCCESS;
    }
    /**
     * Updates the last login time and IP only when an account exists for the profile name, then
     * saves.
     */
    public void recordLogin(ServerPlayer player) {
        PlayerAccount account = storage.get(player.getGameProfile().getName());
        if (account != null) {
            account.setLastLoginAt(System.currentTimeMillis());
            account.setLastIp(player.getIpAddress());
            storage.save();
        }
    }

    /**
     * Captures the dimension as its resource-location string, along with position and rotation.
     */
    public record StoredLocation(String dimension, double x, double y, double z, float yaw, float pitch) {
        public static StoredLocation of(ServerPlayer player) {
            return new StoredLocation(
                    player.level().dimension().location().toString(),
                    player.getX(), player.getY(), player.getZ(),
                    player.getYRot(), player.getXRot());
        }
    }
}
