/*
 * Covers each feature of the mod with one test, driving the example server with typed lines and
 * checking the printed output, saved files and player state. loggedIn joins a player and registers
 * pass1, which also logs them in. WAITING_SPOT is the teleport line printed when a player is sent
 * to the login dimension's waiting spot. Several tests call stop and start directly to check what
 * survives a restart on the same world folder.
 */
package com.ralterio.loginmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralterio.loginmod.auth.OfflineUuidUtil;
import com.ralterio.loginmod.mixin.MinecraftServerMixin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * One test for each job of the mod, run through the example server.
 */
class JobsTest extends ExampleServerTestBase {
    private static final String WAITING_SPOT = "(teleported to login_for_minecraft:login 0.50 100.00 0.50)";

    private void loggedIn(String name) {
        type("join " + name, name + " /register pass1 pass1");
    }

    @Test
    void serverStartLoadsAccountsAndStopSavesPositions() throws IOException {
        loggedIn("Steve");
        type("move Steve 5 70 5");
        // Stopping saves the position moved to, and the next start reads the accounts back from
        // the file.
        stop();
        assertTrue(accountsFile().contains("\"lastX\": 5.0"));
        start();
        assertTrue(type("/auth list").contains("§7Steve"));
    }

    @Test
    void joinGoesToTheWaitingSpotAndIsTold() throws IOException {
        // A join is moved to the waiting spot, told how to register and given 180 seconds, the
        // default limit.
        String out = type("join Steve");
        assertTrue(out.contains(WAITING_SPOT));
        assertTrue(out.contains("/register <密码> <确认密码>"));
        assertTrue(out.contains("180 秒内完成认证"));
        // With the login dimension off the spawn section decides: the nether and x 7 come from the
        // file, while y 500 and z 0 are the values left unset.
        restartWith("[spawn]\nuseLoginDimension = false\ndimension = \"minecraft:the_nether\"\nx = 7\n");
        assertTrue(type("join Alex").contains("(teleported to minecraft:the_nether 7.00 500.00 0.00)"));
    }

    @Test
    void waitingPlayerIsHeldStillAndInvulnerable() {
        // The move to 3 100 3 is undone on the tick, leaving X at 0.5.
        type("join Steve", "move Steve 3 100 3", "tick");
        ServerPlayer steve = player("Steve");
        assertEquals(0.5, steve.getX());
        assertTrue(steve.isStill());
        assertTrue(steve.isInvulnerable());
    }

    @Test
    void gateCancelsChatInteractionAndCommands() {
        // Before login, chat, all six interaction events and /account are blocked, and /login and
        // its alias /l each answer that there is no account.
        String out = type("join Steve", "Steve hello", "use Steve", "Steve /account", "Steve /login x", "Steve /l x");
        assertTrue(out.contains("[Steve] §c登录前无法发送聊天消息"));
        assertTrue(out.contains("cancelled: RightClickBlock, LeftClickBlock, RightClickItem, EntityInteract, "
                + "EntityInteractSpecific, AttackEntityEvent"));
        assertTrue(out.contains("§c登录前无法使用该命令"));
        assertFalse(out.contains("账户信息"));
        // Two matches split the output into three pieces, hence the minus one.
        assertEquals(2, out.split("你还没有注册").length - 1);
        // Registering lifts the gate: nothing is cancelled and chat reaches everyone.
        type("Steve /register pass1 pass1");
        assertTrue(type("use Steve").contains("cancelled: none"));
        assertTrue(type("Steve hello").contains("[Steve] <Steve> hello"));
    }

    @Test
    void registerCreatesTheAccountAndLogsIn() throws IOException {
        String out = type("join Steve", "Steve /register pass1 pass1");
        // Register sends the player to the overworld spawn centre, 0.5 64 0.5, and writes the
        // account file.
        assertTrue(out.contains("(teleported to minecraft:overworld 0.50 64.00 0.50)"));
        assertTrue(out.contains("§a注册成功，已自动登录！"));
        assertTrue(accountsFile().contains("\"username\": \"Steve\""));
        assertFalse(player("Steve").isInvulnerable());
    }

    @Test
    void loginReturnsToTheLastPosition() {
        loggedIn("Steve");
        // Leaving saves 7 65 9 and the next login returns there; /l works the same after a logout.
        type("move Steve 7 65 9", "leave Steve", "join Steve");
        String out = type("Steve /login pass1");
        assertTrue(out.contains("(teleported to minecraft:overworld 7.00 65.00 9.00)"));
        assertTrue(out.contains("§a登录成功，欢迎回来！"));
        type("Steve /logout");
        assertTrue(type("Steve /l pass1").contains("§a登录成功"));
    }

    @Test
    void logoutReturnsToTheWaitingSpot() {
        loggedIn("Steve");
        // Logout sends the player back to the waiting spot and closes the gate again.
        String out = type("Steve /logout");
        assertTrue(out.contains(WAITING_SPOT));
        assertTrue(out.contains("§a已登出"));
        assertTrue(type("Steve hello").contains("登录前无法发送聊天消息"));
    }

    @Test
    void changePassword() {
        loggedIn("Steve");
        // After the change only the new password logs in.
        assertTrue(type("Steve /changePassword pass1 pass2").contains("§a密码修改成功。"));
        type("Steve /logout");
        assertTrue(type("Steve /login pass1").contains("§c密码错误"));
        assertTrue(type("Steve /login pass2").contains("§a登录成功"));
    }

    @Test
    void unregisterRemovesTheAccountAndKicks() {
        loggedIn("Steve");
        // Unregistering kicks the player and removes the account, so the list counts zero.
        assertTrue(type("Steve /unregister pass1").contains("[Steve kicked] §a账户已注销。"));
        assertNull(player("Steve"));
        assertTrue(type("/auth list").contains("(0)"));
    }

    @Test
    void accountShowsTheAccount() {
        loggedIn("Steve");
        String out = type("Steve /account");
        // The account view shows the name, the offline UUID derived from it and the logged-in
        // state.
        assertTrue(out.contains("§7用户名: §fSteve"));
        assertTrue(out.contains(OfflineUuidUtil.getOfflineUuid("Steve").toString()));
        assertTrue(out.contains("§a已登录"));
    }

    @Test
    void tpaAndTpahereSendRequests() throws IOException {
        loggedIn("Steve");
        loggedIn("Alex");
        // Each request is announced to its target; an unknown target is refused to the sender.
        assertTrue(type("Steve /tpa Alex").contains("[Alex] §eSteve §a请求传送到你这里。"));
        assertTrue(type("Steve /tpahere Alex").contains("[Alex] §eSteve §a请求将你传送到 TA 那里。"));
        assertTrue(type("Steve /tpa Nobody").contains("[Steve] §c找不到目标玩家。"));
        restartWith("[tpa]\nenabled = false\n");
        // The restart removed both players, so they join and Steve logs in again before TPA is
        // tried with it disabled.
        assertTrue(type("join Steve", "Steve /login pass1", "join Alex", "Steve /tpa Alex").contains("§cTPA 功能已被服务器禁用。"));
    }

    @Test
    void tpacceptTeleportsAsTheRequestSays() {
        loggedIn("Steve");
        loggedIn("Alex");
        type("move Alex 20 70 20", "Steve /tpa Alex");
        // /tpa brings the requester to the target at 20 70 20; /tpahere brings the target to the
        // requester at 1 70 1.
        assertTrue(type("Alex /tpaccept Steve").contains("[Steve] (teleported to minecraft:overworld 20.00 70.00 20.00)"));
        type("move Steve 1 70 1", "Steve /tpahere Alex");
        assertTrue(type("Alex /tpaccept").contains("[Alex] (teleported to minecraft:overworld 1.00 70.00 1.00)"));
    }

    @Test
    void tpdenyRefusesTheRequest() {
        loggedIn("Steve");
        loggedIn("Alex");
        // Denying tells both sides and removes the request, so a later /tpaccept finds nothing.
        String out = type("Steve /tpa Alex", "Alex /tpdeny Steve");
        assertTrue(out.contains("[Alex] §a已拒绝传送请求。"));
        assertTrue(out.contains("[Steve] §eAlex §c拒绝了你的传送请求。"));
        assertTrue(type("Alex /tpaccept").contains("§c没有待处理的传送请求"));
    }

    @Test
    void tpacancelWithdrawsRequests() {
        loggedIn("Steve");
        loggedIn("Alex");
        // Cancelling withdraws and counts the sender's requests, one here.
        assertTrue(type("Steve /tpa Alex", "Steve /tpacancel").contains("§a已取消你发出的 1 条传送请求。"));
        assertTrue(type("Alex /tpaccept").contains("§c没有待处理的传送请求"));
    }

    @Test
    void authReloadNeedsLevelThreeAndRereadsTheFile() throws IOException {
        loggedIn("Steve");
        // As a non-op Steve runs at level 0, where /auth reload is not offered at all; after op he
        // runs at 4.
        assertTrue(type("Steve /auth reload").contains("Unknown command"));
        type("op Steve");
        // An empty JSON array replaces the accounts file, and reload reads it.
        Files.writeString(world.resolve("login_for_minecraft_accounts.json"), "[]");
        assertTrue(type("Steve /auth reload").contains("§a已重载认证配置与账户数据。"));
        assertTrue(type("/auth list").contains("(0)"));
    }

    @Test
    void authSetSpawnHereAndExplicit() throws IOException {
        restartWith("[spawn]\nuseLoginDimension = false\n");
        loggedIn("Steve");
        // With no arguments setSpawn takes the op's own position, 4 80 4.
        type("op Steve", "move Steve 4 80 4", "Steve /auth setSpawn");
        assertTrue(type("join Alex").contains("(teleported to minecraft:overworld 4.00 80.00 4.00)"));
        assertTrue(type("/auth setSpawn minecraft:the_end 1 2 3 20 0").contains("§a已设置临时出生点"));
        assertTrue(type("join Bob").contains("(teleported to minecraft:the_end 1.00 2.00 3.00)"));
        // The explicit spawn survives a stop and start of the same world.
        stop();
        start();
        assertTrue(type("join Carl").contains("(teleported to minecraft:the_end 1.00 2.00 3.00)"));
    }

    @Test
    void authRemove() {
        loggedIn("Steve");
        // Removal matches the name ignoring case, and the same account cannot be removed twice.
        assertTrue(type("/auth remove steve").contains("§a已删除账户: steve"));
        assertTrue(type("/auth remove Steve").contains("§c账户不存在: Steve"));
    }

    @Test
    void authUpdate() {
        loggedIn("Steve");
        // The console sets another player's password, which then logs them in.
        assertTrue(type("/auth update Steve pass2").contains("§a已更新 Steve 的密码。"));
        type("Steve /logout");
        assertTrue(type("Steve /login pass2").contains("§a登录成功"));
    }

    @Test
    void authRegister() {
        // The console can register an account that the player then logs in to.
        assertTrue(type("/auth register Steve pass1").contains("§a已为 Steve 注册账户。"));
        assertTrue(type("join Steve", "Steve /login pass1").contains("§a登录成功"));
    }

    @Test
    void authList() {
        type("/auth register Steve pass1", "/auth register Alex pass1");
        String out = type("/auth list");
        assertTrue(out.contains("§6已注册玩家 (2):"));
        assertTrue(out.contains("Steve") && out.contains("Alex"));
    }

    @Test
    void authGetPlayerInfo() {
        loggedIn("Steve");
        // Player info shows the IP recorded at join, local, and that Steve is online and logged
        // in.
        String out = type("/auth getPlayerInfo Steve");
        assertTrue(out.contains("[console] §6==== Steve ===="));
        assertTrue(out.contains("§7上次IP: §flocal"));
        assertTrue(out.contains("§7当前在线且已登录: §a是"));
    }

    @Test
    void authMigrateCopiesTheFiles() throws IOException {
        String old = UUID.randomUUID().toString();
        // Each file holds its own relative path as text, so the copy can be checked by content.
        for (String file : new String[] {"playerdata/" + old + ".dat", "advancements/" + old + ".json", "stats/" + old + ".json"}) {
            Files.createDirectories(world.resolve(file).getParent());
            Files.writeString(world.resolve(file), file);
        }
        // Migration copies playerdata, advancements and stats to the offline UUID of the new name.
        assertTrue(type("/auth migrate " + old + " Foo").contains("§a已将数据从 " + old));
        String target = OfflineUuidUtil.getOfflineUuid("Foo").toString();
        assertEquals("playerdata/" + old + ".dat", Files.readString(world.resolve("playerdata/" + target + ".dat")));
        assertTrue(Files.exists(world.resolve("advancements/" + target + ".json")));
        assertTrue(Files.exists(world.resolve("stats/" + target + ".json")));
    }

    @Test
    void leaveSavesThePositionAndClearsSessionAndRequests() throws IOException {
        loggedIn("Steve");
        loggedIn("Alex");
        // Leaving saves position 9, drops Steve's pending request to Alex and ends his session, so
        // a rejoin starts at the gate.
        type("move Steve 9 70 9", "Steve /tpa Alex", "leave Steve");
        assertTrue(accountsFile().contains("\"lastX\": 9.0"));
        assertTrue(type("Alex /tpaccept").contains("§c没有待处理的传送请求"));
        assertTrue(type("join Steve", "Steve hello").contains("登录前无法发送聊天消息"));
    }

    @Test
    void loginProfileGetsTheOfflineUuidAndOnlineDataMoves() throws IOException {
        UUID online = UUID.randomUUID();
        Path data = world.resolve("playerdata/" + online + ".dat");
        Files.createDirectories(data.getParent());
        Files.writeString(data, "online");
        // A join under an online UUID ends up with the offline UUID, and the online data file is
        // copied to the offline one.
        type("join Steve " + online);
        UUID offline = OfflineUuidUtil.getOfflineUuid("Steve");
        assertEquals(offline, player("Steve").getUUID());
        assertEquals("online", Files.readString(world.resolve("playerdata/" + offline + ".dat")));
    }

    @Test
    void spawnProtectionIsOff() throws Exception {
        // The spawn-protection handler is called directly with null arguments and a result that
        // starts true; it must leave false.
        Method handler = MinecraftServerMixin.class.getDeclaredMethod("login_for_minecraft$disableSpawnProtection",
                net.minecraft.server.level.ServerLevel.class, net.minecraft.core.BlockPos.class,
                net.minecraft.world.entity.player.Player.class, CallbackInfoReturnable.class);
        handler.setAccessible(true);
        // The arguments are the target name, whether it is cancellable, and the starting return
        // value.
        CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("isUnderSpawnProtection", true, true);
        handler.invoke(new MinecraftServerMixin(), null, null, null, cir);
        assertFalse(cir.getReturnValue());
        // The direct call does not show the mixins are applied, so the mixin config is checked to
        // list both.
        try (InputStream config = getClass().getResourceAsStream("/login_for_minecraft.mixins.json")) {
            String json = new String(config.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(json.contains("\"MinecraftServerMixin\"") && json.contains("\"ServerLoginPacketListenerMixin\""));
        }
    }

    @Test
    void clientOffersTheConfigScreen() {
        // Constructing the client entry point on a fresh container registers a config screen
        // factory whose screen is a ConfigurationScreen; client setup must then run without
        // throwing.
        ModContainer container = new ModContainer();
        new LoginforminecraftClient(container);
        IConfigScreenFactory factory = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        assertTrue(factory.createScreen(container, null) instanceof ConfigurationScreen);
        LoginforminecraftClient.onClientSetup(new FMLClientSetupEvent());
    }

    @Test
    void forcedOfflineIgnoresCase() throws IOException {
        restartWith("[auth]\nforcedOfflinePlayers = [\"Notch\"]\n");
        // The forced-offline list read from the file matches names ignoring case.
        assertTrue(Config.isForcedOffline("NOTCH"));
        assertFalse(Config.isForcedOffline("Steve"));
    }
}
