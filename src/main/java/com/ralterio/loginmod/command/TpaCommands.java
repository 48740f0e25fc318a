/*
 * Implements player-to-player teleport requests, with TpaManager holding the pending requests.
 * /tpa and /tpahere create a request from the caller to a target, /tpaccept and /tpdeny let the
 * target take one back out through pollRequest, and /tpacancel drops the caller's outgoing
 * requests. Every handler first needs a player source and then checks the TPA_ENABLED setting.
 * That setting is read on each call, so changing it affects commands that are already registered.
 * The request type only changes the wording of the notices until the request is accepted, when it
 * decides which player moves.
 */
package com.ralterio.loginmod.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.ralterio.loginmod.Config;
import com.ralterio.loginmod.tpa.TpaManager;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * 玩家互传相关指令。
 *
 * <p>支持 TPA 和 TPAHERE 请求、接受、拒绝、取消。</p>
 */
public final class TpaCommands {

    /**
     * Holds only static members; the private constructor keeps it from being instantiated.
     */
    private TpaCommands() {
    }

    /**
     * /tpa and /tpahere take an entity selector that must resolve to a single player. The optional
     * sender of /tpaccept and /tpdeny is a plain word matched against online player names, so it
     * cannot be a selector. Leaving the name out passes null, and pollRequest then decides which
     * request is taken.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /tpa <玩家名>
        dispatcher.register(Commands.literal("tpa")
                .then(Commands.argument("target", EntityArgument.player())
                        .executes(ctx -> doRequest(ctx, TpaManager.Type.TPA))));

        // /tpahere <玩家名>
        dispatcher.register(Commands.literal("tpahere")
                .then(Commands.argument("target", EntityArgument.player())
                        .executes(ctx -> doRequest(ctx, TpaManager.Type.TPA_HERE))));

        // /tpaccept [玩家名]
        dispatcher.register(Commands.literal("tpaccept")
                .executes(ctx -> doAccept(ctx, null))
                .then(Commands.argument("sender", StringArgumentType.word())
                        .executes(ctx -> doAccept(ctx, StringArgumentType.getString(ctx, "sender")))));

        // /tpdeny [玩家名]
        dispatcher.register(Commands.literal("tpdeny")
                .executes(ctx -> doDeny(ctx, null))
                .then(Commands.argument("sender", StringArgumentType.word())
                        .executes(ctx -> doDeny(ctx, StringArgumentType.getString(ctx, "sender")))));

        // /tpacancel
        dispatcher.register(Commands.literal("tpacancel")
                .executes(TpaCommands::doCancel));
    }

    private static boolean checkEnabled(ServerPlayer player) {
        if (!Config.TPA_ENABLED.get()) {
            player.sendSystemMessage(Component.literal("§cTPA 功能已被服务器禁用。"));
            return false;
        }
        return true;
    }

    // ==================== 发送请求 ====================
    private static int doRequest(CommandContext<CommandSourceStack> ctx, TpaManager.Type type) {
        ServerPlayer sender = ctx.getSource().getPlayer();
        if (sender == null) return 0;
        if (!checkEnabled(sender)) return 0;

        ServerPlayer target;
        try {
            // getPlayer throws CommandSyntaxException when the selector matches no player. The
            // catch turns that into a chat message and a 0 result.
            target = EntityArgument.getPlayer(ctx, "target");
        } catch (CommandSyntaxException e) {
            sender.sendSystemMessage(Component.literal("§c找不到目标玩家。"));
            return 0;
        }

        // UUIDs are compared rather than names, so targeting oneself through a selector such as @s
        // is refused too.
        if (target.getUUID().equals(sender.getUUID())) {
            sender.sendSystemMessage(Component.literal("§c你不能对自己发起传送请求。"));
            return 0;
        }

        TpaManager mgr = TpaManager.get();
        mgr.createRequest(sender.getUUID(), target.getUUID(), type);

        // This handler does not enforce the timeout; it is only printed in the target's notice.
        int timeout = Config.TPA_REQUEST_TIMEOUT_SECONDS.get();
        if (type == TpaManager.Type.TPA) {
            sender.sendSystemMessage(Component.literal("§a已向 §e" + target.getGameProfile().getName() + " §a发送传送请求，等待对方同意。"));
            target.sendSystemMessage(Component.literal("§e" + sender.getGameProfile().getName() + " §a请求传送到你这里。"));
        } else {
            sender.sendSystemMessage(Component.literal("§a已向 §e" + target.getGameProfile().getName() + " §a发送请求，希望将其传送到你这里。"));
            target.sendSystemMessage(Component.literal("§e" + sender.getGameProfile().getName() + " §a请求将你传送到 TA 那里。"));
        }
        // Both suggested commands include the sender's name, so the target can pick this
        // particular request by name.
        target.sendSystemMessage(Component.literal("§7使用 §a/tpaccept " + sender.getGameProfile().getName() + " §7同意，§c/tpdeny " + sender.getGameProfile().getName() + " §7拒绝。（" + timeout + " 秒内有效）"));
        return 1;
    }

    // ==================== 接受请求 ====================
    private static int doAccept(CommandContext<CommandSourceStack> ctx, String senderName) {
        ServerPlayer target = ctx.getSource().getPlayer();
        if (target == null) return 0;
        if (!checkEnabled(target)) return 0;

        TpaManager mgr = TpaManager.get();
        UUID senderUuid = null;
        if (senderName != null) {
            // The name lookup covers online players only, so a named sender who has left is
            // rejected here before any request is polled.
            ServerPlayer senderPlayer = target.server.getPlayerList().getPlayerByName(senderName);
            if (senderPlayer == null) {
                target.sendSystemMessage(Component.literal("§c该玩家不在线或不存在。"));
                return 0;
            }
            senderUuid = senderPlayer.getUUID();
        }

        TpaManager.Request req = mgr.pollRequest(target.getUUID(), senderUuid);
        if (req == null) {
            target.sendSystemMessage(Component.literal("§c没有待处理的传送请求（或请求已过期）。"));
            return 0;
        }

        // The sender is looked up again by UUID because a request taken without a name may come
        // from a player who is no longer online. In that case nobody is teleported.
        ServerPlayer senderPlayer = target.server.getPlayerList().getPlayer(req.sender());
        if (senderPlayer == null) {
            target.sendSystemMessage(Component.literal("§c请求发起者已离线，传送取消。"));
            return 0;
        }

        boolean ok;
        if (req.type() == TpaManager.Type.TPA) {
            ok = mgr.teleport(senderPlayer, target); // 发送者传送到接受者
        } else {
            ok = mgr.teleport(target, senderPlayer); // 接受者传送到发送者
        }

        if (ok) {
            target.sendSystemMessage(Component.literal("§a已同意 §e" + senderPlayer.getGameProfile().getName() + " §a的传送请求。"));
            senderPlayer.sendSystemMessage(Component.literal("§e" + target.getGameProfile().getName() + " §a同意了你的传送请求，传送完成。"));
        } else {
            // Only the accepting player is told when teleport returns false; the requester gets no
            // message.
            target.sendSystemMessage(Component.literal("§c传送失败。"));
        }
        return ok ? 1 : 0;
    }

    // ==================== 拒绝请求 ====================
    private static int doDeny(CommandContext<CommandSourceStack> ctx, String senderName) {
        ServerPlayer target = ctx.getSource().getPlayer();
        if (target == null) return 0;
        if (!checkEnabled(target)) return 0;

        TpaManager mgr = TpaManager.get();
        UUID senderUuid = null;
        if (senderName != null) {
            ServerPlayer senderPlayer = target.server.getPlayerList().getPlayerByName(senderName);
            if (senderPlayer == null) {
                target.sendSystemMessage(Component.literal("§c该玩家不在线或不存在。"));
                return 0;
            }
            senderUuid = senderPlayer.getUUID();
        }

        TpaManager.Request req = mgr.pollRequest(target.getUUID(), senderUuid);
        if (req == null) {
            target.sendSystemMessage(Component.literal("§c没有待处理的传送请求。"));
            return 0;
        }

        // The denial is confirmed to the target first. The sender is told only if still online,
        // and the command returns 1 either way.
        target.sendSystemMessage(Component.literal("§a已拒绝传送请求。"));
        ServerPlayer senderPlayer = target.server.getPlayerList().getPlayer(req.sender());
        if (senderPlayer != null) {
            senderPlayer.sendSystemMessage(Component.literal("§e" + target.getGameProfile().getName() + " §c拒绝了你的传送请求。"));
        }
        return 1;
    }

    // ==================== 取消请求 ====================
    private static int doCancel(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer sender = ctx.getSource().getPlayer();
        if (sender == null) return 0;
        if (!checkEnabled(sender)) return 0;

        // cancelOutgoing returns how many requests were dropped. The command returns 1 even when
        // that count is 0, so having nothing to cancel is not reported to Brigadier as a failure.
        int count = TpaManager.get().cancelOutgoing(sender.getUUID());
        if (count > 0) {
            sender.sendSystemMessage(Component.literal("§a已取消你发出的 " + count + " 条传送请求。"));
        } else {
            sender.sendSystemMessage(Component.literal("§e你没有待处理的传送请求。"));
        }
        return 1;
    }
}
