/*
 * Keeps players who have not yet authenticated locked down on the server. On join it records the
 * join time, stores the player's location and moves them to a temporary spawn, then prompts for
 * /login or /register. Each tick until they authenticate, it either kicks them once the configured
 * timeout passes or holds them still and invulnerable at that spawn. While they are
 * unauthenticated, their interactions, attacks, chat and any command other than login, l or
 * register are cancelled. On logout it saves their last location only if they had authenticated,
 * restores their state, clears the session, their TPA requests and their join time. Most handlers
 * do nothing when AuthManager.get() returns null.
 */
package com.ralterio.loginmod.event;

import com.ralterio.loginmod.Config;
import com.ralterio.loginmod.Loginforminecraft;
import com.ralterio.loginmod.auth.AuthManager;
import com.ralterio.loginmod.tpa.TpaManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = Loginforminecraft.MODID)
public final class AuthEventHandler {
    private AuthEventHandler() {
    }

    /**
     * Join time in epoch milliseconds, keyed by player UUID. It is written on join, read by the
     * timeout check in onPlayerTick and removed on logout.
     */
    private static final Map<UUID, Long> joinTimestamps = new HashMap<>();
    /**
     * Matched against the lowercased root from extractRootCommand, so "/LOGIN pw" counts as
     * "login". Any other root is cancelled before authentication.
     */
    private static final Set<String> ALLOWED_COMMANDS = Set.of("login", "l", "register");

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        AuthManager auth = AuthManager.get();
        if (auth == null) {
            return;
        }
        String username = player.getGameProfile().getName();
        // Each join overwrites the old value, so the timeout restarts with every connection.
        joinTimestamps.put(player.getUUID(), System.currentTimeMillis());
        player.setInvulnerable(false);
        // The original location is stored before the teleport, so it holds where the player logged
        // in rather than the temporary spawn.
        auth.storeOriginalLocation(player);
        auth.teleportToTempSpawn(player);
        // Registration is looked up by profile name, not by UUID.
        if (auth.getStorage().isRegistered(username)) {
            player.sendSystemMessage(Component.literal("§e请使用 §a/login <密码> §e或 §a/l <密码> §e登录。"));
        } else {
            player.sendSystemMessage(Component.literal("§e欢迎！请使用 §a/register <密码> <确认密码> §e注册账户。"));
        }
        int timeout = Config.LOGIN_TIMEOUT_SECONDS.get();
        // A timeout of zero or less turns off both this warning and the kick in onPlayerTick.
        if (timeout > 0) {
            player.sendSystemMessage(Component.literal("§c请在 " + timeout + " 秒内完成认证，否则将被踢出。"));
        }
    }

    @SubscribeEvent
    public static void onPlayerLeave(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        AuthManager auth = AuthManager.get();
        if (auth != null) {
            // Only authenticated players get their last location saved, so a player who leaves
            // while still at the temporary spawn does not overwrite it.
            if (auth.isAuthenticated(player)) {
                auth.saveLastLocation(player);
            }
            auth.restorePlayerState(player);
            auth.clearSession(player.getUUID());
        }
        // Runs even when AuthManager is null, and drops requests both to and from this player.
        TpaManager.get().clearPlayer(player.getUUID());
        joinTimestamps.remove(player.getUUID());
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        AuthManager auth = AuthManager.get();
        if (auth == null || auth.isAuthenticated(player)) {
            return;
        }
        int timeout = Config.LOGIN_TIMEOUT_SECONDS.get();
        if (timeout > 0) {
            Long joinAt = joinTimestamps.get(player.getUUID());
            // Example: with a timeout of 60, the limit is 60000 ms, so a player who joined at
            // t=1000 is disconnected on the first tick after t=61000. The 1000L keeps the product
            // in long arithmetic. With no timestamp recorded there is no kick, but the player is
            // still frozen below.
            if (joinAt != null && System.currentTimeMillis() - joinAt > timeout * 1000L) {
                player.connection.disconnect(Component.literal("§c登录超时，请重新连接。"));
                return;
            }
        }
        // Keep unauthenticated players frozen and safe at the temporary spawn
        auth.lockToTempSpawn(player);
        player.setDeltaMovement(0, 0, 0);
        // Zeroing velocity and fall distance on every tick stops drift and keeps fall damage from
        // building up while the player is held in place.
        player.fallDistance = 0;
        player.setInvulnerable(true);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        cancelIfNotAuthed(event);
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        cancelIfNotAuthed(event);
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        cancelIfNotAuthed(event);
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        cancelIfNotAuthed(event);
    }

    @SubscribeEvent
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        cancelIfNotAuthed(event);
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        AuthManager auth = AuthManager.get();
        if (auth != null && !auth.isAuthenticated(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        if (player == null) {
            return;
        }
        AuthManager auth = AuthManager.get();
        if (auth != null && !auth.isAuthenticated(player)) {
            event.setCanceled(true);
            player.sendSystemMessage(Component.literal("§c登录前无法发送聊天消息。请先 /login 或 /register。"));
        }
    }

    /**
     * Shared by the five interaction handlers. Interaction events that are not ICancellableEvent
     * pass through unchanged, even for unauthenticated players.
     */
    private static void cancelIfNotAuthed(PlayerInteractEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        AuthManager auth = AuthManager.get();
        if (auth != null && !auth.isAuthenticated(player)) {
            if (event instanceof ICancellableEvent cancellable) {
                cancellable.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        // Console and command-block sources have no ServerPlayer entity, so their commands are
        // never filtered.
        CommandSourceStack source = event.getParseResults().getContext().getSource();
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        AuthManager auth = AuthManager.get();
        if (auth == null || auth.isAuthenticated(player)) {
            return;
        }
        String input = event.getParseResults().getReader().getString();
        // Example: " /Register a b" trims to "/Register a b", loses the slash, is cut at the first
        // space to "Register" and is lowercased to "register", which is allowed.
        String root = extractRootCommand(input);
        if (!ALLOWED_COMMANDS.contains(root)) {
            event.setCanceled(true);
            player.sendSystemMessage(Component.literal("§c登录前无法使用该命令。请先 /login 或 /register。"));
        }
    }

    // Returns the lowercased first word of the command line, without a leading slash
    private static String extractRootCommand(String input) {
        String s = input.trim();
        if (s.startsWith("/")) {
            s = s.substring(1);
        }
        int space = s.indexOf(' ');
        if (space >= 0) {
            s = s.substring(0, space);
        }
        return s.toLowerCase(Locale.ROOT);
    }
}
