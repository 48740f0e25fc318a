/*
 * Implements the account chat commands on top of AuthManager. Each handler resolves the calling
 * player, fetches the AuthManager singleton, checks the session state, reads the Brigadier
 * arguments and acts on the Result it gets back. Handlers return 1 to Brigadier on success and 0
 * on every refusal or failure, and most of them tell the player why in a colored system message.
 * Login and registration share one success sequence: mark the session authenticated, record the
 * login, then restore the stored location. Logout reverses it by storing the location and sending
 * the player to a temporary spawn. Account data is looked up by profile name, while clearing a
 * session and counting failed logins take the player's UUID.
 */
package com.ralterio.loginmod.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.ralterio.loginmod.Config;
import com.ralterio.loginmod.auth.AuthManager;
import com.ralterio.loginmod.auth.PlayerAccount;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * 玩家认证相关指令。
 *
 * <p>此类提供用户登录、注册、登出、修改密码等命令。</p>
 */
public final class PlayerAuthCommands {

    /**
     * Holds only static members; the private constructor keeps it from being instantiated.
     */
    private PlayerAuthCommands() {
    }

    /**
     * Registers all account commands. Every password uses a string() argument, so a password with
     * symbols must be typed in double quotes. /login and /l share doLogin, so any change to login
     * behaviour applies to both.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /register <password> <confirmPassword>
        dispatcher.register(Commands.literal("register")
                .then(Commands.argument("password", StringArgumentType.string())
                        .then(Commands.argument("confirmPassword", StringArgumentType.string())
                                .executes(PlayerAuthCommands::doRegister))));

        // /login <password>
        dispatcher.register(Commands.literal("login")
                .then(Commands.argument("password", StringArgumentType.string())
                        .executes(PlayerAuthCommands::doLogin)));

        // /l <password> (登录简写)
        dispatcher.register(Commands.literal("l")
                .then(Commands.argument("password", StringArgumentType.string())
                        .executes(PlayerAuthCommands::doLogin)));

        // /logout
        dispatcher.register(Commands.literal("logout")
                .executes(PlayerAuthCommands::doLogout));

        // /changePassword <oldPassword> <newPassword>
        dispatcher.register(Commands.literal("changePassword")
                .then(Commands.argument("oldPassword", StringArgumentType.string())
                        .then(Commands.argument("newPassword", StringArgumentType.string())
                                .executes(PlayerAuthCommands::doChangePassword))));

        // /unregister <password>
        dispatcher.register(Commands.literal("unregister")
                .then(Commands.argument("password", StringArgumentType.string())
                        .executes(PlayerAuthCommands::doUnregister)));

        // /account
        dispatcher.register(Commands.literal("account")
                .executes(PlayerAuthCommands::doAccount));
    }

    /**
     * Yields null when the command source is not a player, such as the server console or a command
     * block. Every handler then returns 0 without sending any message.
     */
    private static ServerPlayer requirePlayer(CommandContext<CommandSourceStack> ctx) {
        return ctx.getSource().getPlayer();
    }

    // ==================== 注册 ====================
    private static int doRegister(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = requirePlayer(ctx);
        if (player == null) return 0;

        AuthManager auth = AuthManager.get();
        // If AuthManager.get() yields null, the command ends with 0 and the player gets no
        // message.
        if (auth == null) return 0;

        String username = player.getGameProfile().getName();
        // Both state checks run before any argument is read. A logged-in or already registered
        // player gets a specific message, and register() is never called.
        if (auth.isAuthenticated(player)) {
            player.sendSystemMessage(Component.literal("§c你已经登录，无需注册。"));
            return 0;
        }
        if (auth.getStorage().isRegistered(username)) {
            player.sendSystemMessage(Component.literal("§c该账户已注册，请使用 /login <密码> 登录。"));
            return 0;
        }

        String password = StringArgumentType.getString(ctx, "password");
        String confirm = StringArgumentType.getString(ctx, "confirmPassword");
        // register() compares the two passwords and validates them. The switch maps each Result to
        // its own message, and any Result not listed falls through to the generic failure text.
        AuthManager.Result result = auth.register(username, password, confirm);
        switch (result) {
            case SUCCESS -> {
                // Registration logs the player in right away with the same three calls doLogin
                // makes on success, so the player does not need to run /login afterwards.
                auth.markAuthenticated(player);
                auth.recordLogin(player);
                auth.restoreOriginalLocation(player);
                player.sendSystemMessage(Component.literal("§a注册成功，已自动登录！"));
                return 1;
            }
            case PASSWORD_MISMATCH -> player.sendSystemMessage(Component.literal("§c两次输入的密码不一致。"));
            case INVALID_PASSWORD -> player.sendSystemMessage(Component.literal("§c密码不合法。仅允许字母、数字、_ \" & $ @ #，长度 3-64。"));
            case ALREADY_REGISTERED -> player.sendSystemMessage(Component.literal("§c该账户已注册。"));
            default -> player.sendSystemMessage(Component.literal("§c注册失败。"));
        }
        return 0;
    }

    // ==================== 登录 ====================
    private static int doLogin(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = requirePlayer(ctx);
        if (player == null) return 0;

        AuthManager auth = AuthManager.get();
        if (auth == null) return 0;

        String username = player.getGameProfile().getName();
        if (auth.isAuthenticated(player)) {
            player.sendSystemMessage(Component.literal("§e你已经登录。"));
            return 0;
        }
        // A player without a stored account is turned away before the password is read. This case
        // does not add to the failed-attempt counter.
        if (!auth.getStorage().isRegistered(username)) {
            player.sendSystemMessage(Component.literal("§c你还没有注册，请使用 /register <密码> <确认密码>。"));
            return 0;
        }

        String password = StringArgumentType.getString(ctx, "password");
        AuthManager.Result result = auth.checkLogin(username, password);
        if (result == AuthManager.Result.SUCCESS) {
            auth.markAuthenticated(player);
            auth.recordLogin(player);
            auth.restoreOriginalLocation(player);
            player.sendSystemMessage(Component.literal("§a登录成功，欢迎回来！"));
            return 1;
        } else {
            // Each wrong password raises a counter kept per UUID, and the player is kicked once
            // the count reaches Config.MAX_LOGIN_ATTEMPTS. With a maximum of 5, failures one to
            // four report 4, 3, 2 and 1 tries left, and the fifth disconnects the player.
            int attempts = auth.incrementLoginAttempts(player.getUUID());
            int max = Config.MAX_LOGIN_ATTEMPTS.get();
            if (attempts >= max) {
                player.connection.disconnect(Component.literal("§c密码错误次数过多，已被踢出。"));
            } else {
                player.sendSystemMessage(Component.literal("§c密码错误。剩余尝试次数: " + (max - attempts)));
            }
            return 0;
        }
    }

    // ==================== 登出 ====================
    private static int doLogout(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = requirePlayer(ctx);
        if (player == null) return 0;

        AuthManager auth = AuthManager.get();
        if (auth == null) return 0;

        if (!auth.isAuthenticated(player)) {
            player.sendSystemMessage(Component.literal("§e你尚未登录。"));
            return 0;
        }

        // 保存最后位置
        auth.saveLastLocation(player);

        // 清除会话，并存储原始位置
        auth.clearSession(player.getUUID());
        // storeOriginalLocation also runs before teleportToTempSpawn, so it sees where the player
        // stood. The next successful /login or /register calls restoreOriginalLocation.
        auth.storeOriginalLocation(player);

        // 传送到临时出生点
        auth.teleportToTempSpawn(player);

        player.sendSystemMessage(Component.literal("§a已登出，请重新使用 /login <密码> 登录。"));
        return 1;
    }

    // ==================== 修改密码 ====================
    private static int doChangePassword(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = requirePlayer(ctx);
        if (player == null) return 0;

        AuthManager auth = AuthManager.get();
        if (auth == null) return 0;

        // Changing the password needs a live session as well as the old password. changePassword
        // reports WRONG_PASSWORD for a bad old password and INVALID_PASSWORD for a new one that
        // fails validation.
        if (!auth.isAuthenticated(player)) {
            player.sendSystemMessage(Component.literal("§c请先登录后再修改密码。"));
            return 0;
        }

        String username = player.getGameProfile().getName();
        String oldPassword = StringArgumentType.getString(ctx, "oldPassword");
        String newPassword = StringArgumentType.getString(ctx, "newPassword");
        AuthManager.Result result = auth.changePassword(username, oldPassword, newPassword);
        switch (result) {
            case SUCCESS -> {
                player.sendSystemMessage(Component.literal("§a密码修改成功。"));
                return 1;
            }
            case INVALID_PASSWORD -> player.sendSystemMessage(Component.literal("§c新密码不合法。仅允许字母、数字、_ \" & $ @ #，长度 3-64。"));
            case WRONG_PASSWORD -> player.sendSystemMessage(Component.literal("§c旧密码错误。"));
            default -> player.sendSystemMessage(Component.literal("§c修改失败。"));
        }
        return 0;
    }

    // ==================== 注销账户 ====================
    private static int doUnregister(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = requirePlayer(ctx);
        if (player == null) return 0;

        AuthManager auth = AuthManager.get();
        if (auth == null) return 0;

        if (!auth.isAuthenticated(player)) {
            player.sendSystemMessage(Component.literal("§c请先登录后再注销账户。"));
            return 0;
        }

        String username = player.getGameProfile().getName();
        String password = StringArgumentType.getString(ctx, "password");
        // The password is checked again even though the player is already logged in, so an open
        // session alone cannot delete the account.
        AuthManager.Result result = auth.unregister(username, password);
        switch (result) {
            case SUCCESS -> {
                // On success the session is cleared with the same call /logout uses, and only then
                // is the player disconnected.
                auth.clearSession(player.getUUID());
                player.connection.disconnect(Component.literal("§a账户已注销。"));
                return 1;
            }
            case WRONG_PASSWORD -> player.sendSystemMessage(Component.literal("§c密码错误。"));
            default -> player.sendSystemMessage(Component.literal("§c注销失败。"));
        }
        return 0;
    }

    // ==================== 账号信息 ====================
    private static int doAccount(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = requirePlayer(ctx);
        if (player == null) return 0;

        AuthManager auth = AuthManager.get();
        if (auth == null) return 0;

        // /account needs no session. It works for any player whose profile name has a stored
        // account, and its last line shows whether this player is currently authenticated.
        String username = player.getGameProfile().getName();
        PlayerAccount account = auth.getStorage().get(username);
        if (account == null) {
            player.sendSystemMessage(Component.literal("§c你还没有注册账户。"));
            return 0;
        }

        player.sendSystemMessage(Component.literal("§6==== 账户信息 ===="));
        player.sendSystemMessage(Component.literal("§7用户名: §f" + account.getUsername()));
        player.sendSystemMessage(Component.literal("§7离线UUID: §f" + account.getOfflineUuid()));
        player.sendSystemMessage(Component.literal("§7注册时间: §f" + formatTime(account.getRegisteredAt())));
        // A lastLoginAt of 0 or less is shown as 无 (none) instead of being formatted as an epoch
        // date.
        player.sendSystemMessage(Component.literal("§7上次登录: §f" + (account.getLastLoginAt() > 0 ? formatTime(account.getLastLoginAt()) : "无")));
        player.sendSystemMessage(Component.literal("§7登录状态: " + (auth.isAuthenticated(player) ? "§a已登录" : "§c未登录")));
        return 1;
    }

    /**
     * Formats epoch milliseconds as a 24-hour timestamp in the JVM default time zone; for example,
     * 0 becomes 1970-01-01 00:00:00 when that zone is UTC. A new SimpleDateFormat is built on
     * every call, so no instance of that non-thread-safe class is shared. The method is
     * package-private, so other classes in this package can call it.
     */
    static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
