/*
 * Builds the /auth admin command tree with Brigadier and sends each subcommand to a handler that
 * looks up the current AuthManager on every call. Handlers return 1 on success and 0 on failure,
 * except list, which returns the account count; most handlers also return 0 when no manager
 * exists. Commands that change state pass true to sendSuccess so the change is announced to other
 * operators, while list and getPlayerInfo pass false. The spawn handlers store a dimension ID
 * string plus position and rotation through setTempSpawn, and migrate copies an old UUID's files
 * to the offline UUID worked out from a player name.
 */
package com.ralterio.loginmod.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.ralterio.loginmod.auth.AuthManager;
import com.ralterio.loginmod.auth.DataMigration;
import com.ralterio.loginmod.auth.OfflineUuidUtil;
import com.ralterio.loginmod.auth.PlayerAccount;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * 管理员认证指令。
 */
public final class AdminAuthCommands {
    /** 管理员指令权限等级（需要 OP 权限） */
    private static final int PERMISSION_LEVEL = 3;

    private AdminAuthCommands() {
    }

    /**
     * Each literal or argument node without executes is incomplete on its own. So "/auth setSpawn"
     * with only a dimension, or with fewer than all six values, is rejected as an incomplete
     * command; only the bare form and the full six-argument form run.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check sits on the root literal, so every subcommand needs level 3. word()
        // arguments stop at a space, so player names cannot contain spaces; a password with
        // symbols is typed in double quotes.
        // Brigadier rejects a yaw outside -180..180 or a pitch outside -90..90 before the handler
        // runs.
        dispatcher.register(
                Commands.literal("auth")
                        .requires(src -> src.hasPermission(PERMISSION_LEVEL))
                        // /auth reload (重载账户数据)
                        .then(Commands.literal("reload")
                                .executes(AdminAuthCommands::doReload))
                        // /auth setSpawn [dimension x y z yaw pitch] (无参数=当前位置)
                        .then(Commands.literal("setSpawn")
                                .executes(AdminAuthCommands::doSetSpawnHere)
                                .then(Commands.argument("dimension", DimensionArgument.dimension())
                                        .then(Commands.argument("x", DoubleArgumentType.doubleArg())
                                                .then(Commands.argument("y", DoubleArgumentType.doubleArg())
                                                        .then(Commands.argument("z", DoubleArgumentType.doubleArg())
                                                                .then(Commands.argument("yaw", DoubleArgumentType.doubleArg(-180.0, 180.0))
                                                                        .then(Commands.argument("pitch", DoubleArgumentType.doubleArg(-90.0, 90.0))
                                                                                .executes(AdminAuthCommands::doSetSpawnExplicit))))))))
                        // /auth remove <player>
                        .then(Commands.literal("remove")
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .executes(AdminAuthCommands::doRemove)))
                        // /auth update <player> <password>
                        .then(Commands.literal("update")
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .then(Commands.argument("password", StringArgumentType.string())
                                                .executes(AdminAuthCommands::doUpdate))))
                        // /auth register <player> <password> (为指定玩家注册)
                        .then(Commands.literal("register")
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .then(Commands.argument("password", StringArgumentType.string())
                                                .executes(AdminAuthCommands::doRegister))))
                        // /auth list
                        .then(Commands.literal("list")
                                .executes(AdminAuthCommands::doList))
                        // /auth getPlayerInfo <player>
                        .then(Commands.literal("getPlayerInfo")
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .executes(AdminAuthCommands::doGetPlayerInfo)))
                        // /auth migrate <oldUuid> <player> (将旧UUID数据迁移到指定玩家的离线UUID)
                        .then(Commands.literal("migrate")
                                .then(Commands.argument("oldUuid", StringArgumentType.word())
                                        .then(Commands.argument("player", StringArgumentType.word())
                                                .executes(AdminAuthCommands::doMigrate)))));

    }

    /**
     * Looked up on every call instead of cached, so handlers always use whichever manager is
     * current. Callers handle a null result themselves.
     */
    private static AuthManager auth() {
        return AuthManager.get();
    }

    /**
     * Re-reads the account storage through getStorage().load(), replacing the in-memory account
     * data with what load reads.
     */
    private static int doReload(CommandContext<CommandSourceStack> ctx) {
        AuthManager auth = auth();
        if (auth != null) {
            auth.getStorage().load();
        }
        ctx.getSource().sendSuccess(() -> Component.literal("§a已重载认证配置与账户数据。"), true);
        return 1;
    }

    private static int doSetSpawnHere(CommandContext<CommandSourceStack> ctx) {
        // getPlayer returns null when the source is not a player, such as the console or a command
        // block, so this form needs a player to take the position from.
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) {
            ctx.getSource().sendFailure(Component.literal("§c该形式需由玩家执行，或使用带坐标的形式。"));
            return 0;
        }
        // The dimension is stored as its resource location text, for example
        // "minecraft:overworld".
        String dim = player.level().dimension().location().toString();
        AuthManager auth = auth();
        if (auth != null) {
            // getYRot is the yaw and getXRot the pitch, which matches the yaw-then-pitch order
            // used by the explicit form.
            auth.setTempSpawn(dim, player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        }
        ctx.getSource().sendSuccess(() -> Component.literal("§a已将临时出生点设置为当前位置: " + dim + " " + fmt(player.getX()) + " " + fmt(player.getY()) + " " + fmt(player.getZ())), true);
        return 1;
    }

    /**
     * DimensionArgument.getDimension throws CommandSyntaxException when the named dimension is not
     * loaded, which Brigadier reports to the sender. Yaw and pitch are narrowed to float to match
     * setTempSpawn.
     */
    private static int doSetSpawnExplicit(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerLevel level = DimensionArgument.getDimension(ctx, "dimension");
        double x = DoubleArgumentType.getDouble(ctx, "x");
        double y = DoubleArgumentType.getDouble(ctx, "y");
        double z = DoubleArgumentType.getDouble(ctx, "z");
        float yaw = (float) DoubleArgumentType.getDouble(ctx, "yaw");
        float pitch = (float) DoubleArgumentType.getDouble(ctx, "pitch");
        String dim = level.dimension().location().toString();
        AuthManager auth = auth();
        if (auth != null) {
            auth.setTempSpawn(dim, x, y, z, yaw, pitch);
        }
        ctx.getSource().sendSuccess(() -> Component.literal("§a已设置临时出生点: " + dim + " " + fmt(x) + " " + fmt(y) + " " + fmt(z)), true);
        return 1;
    }

    /**
     * The name is passed to storage exactly as typed, so whether case matters depends on the
     * storage lookup.
     */
    private static int doRemove(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "player");
        AuthManager auth = auth();
        if (auth == null) return 0;
        boolean removed = auth.getStorage().remove(name);
        if (removed) {
            ctx.getSource().sendSuccess(() -> Component.literal("§a已删除账户: " + name), true);
            return 1;
        } else {
            ctx.getSource().sendFailure(Component.literal("§c账户不存在: " + name));
            return 0;
        }
    }

    private static int doUpdate(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "player");
        String password = StringArgumentType.getString(ctx, "password");
        AuthManager auth = auth();
        if (auth == null) return 0;
        // Only SUCCESS returns 1. The arrow cases do not fall through, and every other result
        // sends its message and reaches the final return 0.
        AuthManager.Result result = auth.adminUpdatePassword(name, password);
        switch (result) {
            case SUCCESS -> {
                ctx.getSource().sendSuccess(() -> Component.literal("§a已更新 " + name + " 的密码。"), true);
                return 1;
            }
            case NOT_REGISTERED -> ctx.getSource().sendFailure(Component.literal("§c账户不存在: " + name));
            case INVALID_PASSWORD -> ctx.getSource().sendFailure(Component.literal("§c密码不合法。"));
            default -> ctx.getSource().sendFailure(Component.literal("§c更新失败。"));
        }
        return 0;
    }

    private static int doRegister(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "player");
        String password = StringArgumentType.getString(ctx, "password");
        AuthManager auth = auth();
        if (auth == null) return 0;
        // Mirrors doUpdate: ALREADY_REGISTERED and INVALID_PASSWORD get specific messages, and any
        // other non-success result gets a generic one.
        AuthManager.Result result = auth.adminRegister(name, password);
        switch (result) {
            case SUCCESS -> {
                ctx.getSource().sendSuccess(() -> Component.literal("§a已为 " + name + " 注册账户。"), true);
                return 1;
            }
            case INVALID_PASSWORD -> ctx.getSource().sendFailure(Component.literal("§c密码不合法。"));
            case ALREADY_REGISTERED -> ctx.getSource().sendFailure(Component.literal("§c该账户已存在: " + name));
            default -> ctx.getSource().sendFailure(Component.literal("§c注册失败。"));
        }
        return 0;
    }

    private static int doList(CommandContext<CommandSourceStack> ctx) {
        AuthManager auth = auth();
        if (auth == null) return 0;
        List<PlayerAccount> all = auth.getStorage().listAll();
        ctx.getSource().sendSuccess(() -> Component.literal("§6已注册玩家 (" + all.size() + "):"), false);
        // 所有名字以逗号分隔合并为一行输出
        StringBuilder sb = new StringBuilder("§7");
        // The separator is added only between names, so three accounts a, b, c give "a, b, c".
        // With no accounts the line is just the colour code, an empty grey line.
        for (int i = 0; i < all.size(); i++) {
            sb.append(all.get(i).getUsername());
            if (i < all.size() - 1) sb.append(", ");
        }
        String line = sb.toString();
        ctx.getSource().sendSuccess(() -> Component.literal(line), false);
        // Returning the count lets command blocks and /execute store capture the number of
        // accounts; an empty list yields 0.
        return all.size();
    }

    private static int doGetPlayerInfo(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "player");
        AuthManager auth = auth();
        if (auth == null) return 0;
        PlayerAccount account = auth.getStorage().get(name);
        if (account == null) {
            ctx.getSource().sendFailure(Component.literal("§c账户不存在: " + name));
            return 0;
        }
        // 查找在线玩家
        boolean online = false;
        // The online lookup uses the stored username rather than the typed text.
        ServerPlayer onlinePlayer = auth.getServer().getPlayerList().getPlayerByName(account.getUsername());
        if (onlinePlayer != null) {
            // A player who is connected but not logged in still shows as not online here, because
            // only authenticated sessions count.
            online = auth.isAuthenticated(onlinePlayer);
        }
        // The lambdas below can capture only effectively final locals, and online is reassigned
        // above, so its value is copied into a final variable.
        final boolean finallyOnline = online;
        ctx.getSource().sendSuccess(() -> Component.literal("§6==== " + account.getUsername() + " ===="), false);
        ctx.getSource().sendSuccess(() -> Component.literal("§7离线UUID: §f" + account.getOfflineUuid()), false);
        ctx.getSource().sendSuccess(() -> Component.literal("§7注册时间: §f" + PlayerAuthCommands.formatTime(account.getRegisteredAt())), false);
        // A lastLoginAt of zero or less is shown as never logged in.
        ctx.getSource().sendSuccess(() -> Component.literal("§7上次登录: §f" + (account.getLastLoginAt() > 0 ? PlayerAuthCommands.formatTime(account.getLastLoginAt()) : "无")), false);
        ctx.getSource().sendSuccess(() -> Component.literal("§7上次IP: §f" + (account.getLastIp() != null ? account.getLastIp() : "无")), false);
        ctx.getSource().sendSuccess(() -> Component.literal("§7当前在线且已登录: " + (finallyOnline ? "§a是" : "§c否")), false);
        return 1;
    }

    /**
     * Locale.ROOT keeps the decimal point as "." whatever the server's locale, so 12.3456 is
     * always shown as "12.35".
     */
    private static String fmt(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static int doMigrate(CommandContext<CommandSourceStack> ctx) {
        String oldUuidStr = StringArgumentType.getString(ctx, "oldUuid");
        String name = StringArgumentType.getString(ctx, "player");
        AuthManager auth = auth();
        if (auth == null) return 0;

        UUID oldUuid;
        try {
            // UUID.fromString throws IllegalArgumentException for malformed text, which is turned
            // into a user-facing failure.
            oldUuid = UUID.fromString(oldUuidStr);
        } catch (IllegalArgumentException e) {
            ctx.getSource().sendFailure(Component.literal("§c无效的 UUID: " + oldUuidStr));
            return 0;
        }

        // The target comes from the typed name, and the player does not need to be registered.
        // Different letter case gives a different UUID, so "Steve" and "steve" map to different
        // files.
        UUID targetUuid = OfflineUuidUtil.getOfflineUuid(name);
        // Overwrite is false, so files already under the target UUID are kept. A false result
        // covers a missing source, existing target files, identical UUIDs, or copy errors, and the
        // failure message below names only the first two.
        boolean migrated = DataMigration.migrate(
                auth.getServer(), oldUuid, targetUuid, false);
        if (migrated) {
            ctx.getSource().sendSuccess(() -> Component.literal("§a已将数据从 " + oldUuid + " 迁移到 " + name + " 的离线UUID (" + targetUuid + ")。"), true);
            return 1;
        } else {
            ctx.getSource().sendFailure(Component.literal("§c迁移失败：源数据不存在或目标已有数据。"));
            return 0;
        }
    }
}
