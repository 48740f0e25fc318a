/*
 * Tests the edge rules behind the mod's features: the attempt limit, the login timeout, the step
 * allowance while waiting, TPA expiry and order, and refused admin and login-profile cases. Each
 * test gets a fresh server, and restartWith swaps in a config file where a rule needs other
 * values.
 */
package com.ralterio.loginmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralterio.loginmod.auth.OfflineUuidUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * The rules and error paths that the jobs rest on.
 */
class BranchesTest extends ExampleServerTestBase {

    @Test
    void wrongPasswordsCountDownKickAtTheLimitAndResetOnLogin() throws IOException {
        // With a limit of 2 the first wrong password reports one try left; a good login resets the
        // count, so the next wrong one reports one again and the second in a row kicks.
        restartWith("[auth]\nmaxLoginAttempts = 2\n");
        type("join Steve", "Steve /register pass1 pass1", "Steve /logout");
        assertTrue(type("Steve /login bad").contains("§c密码错误。剩余尝试次数: 1"));
        type("Steve /login pass1", "Steve /logout");
        assertTrue(type("Steve /login bad").contains("剩余尝试次数: 1"));
        assertTrue(type("Steve /login bad").contains("[Steve kicked] §c密码错误次数过多，已被踢出。"));
        assertNull(player("Steve"));
    }

    @Test
    void loginTimeoutKicksOnlyWhenAboveZero() throws Exception {
        restartWith("[auth]\nloginTimeoutSeconds = 1\n");
        type("join Steve", "tick");
        assertNotNull(player("Steve"));
        // The timeout is checked only on a tick, so the sleep runs past the 1 second limit before
        // a tick line follows.
        Thread.sleep(1100);
        assertTrue(type("tick").contains("[Steve kicked] §c登录超时，请重新连接。"));
        // At zero the join message leaves out the time limit, and a tick after a wait does not
        // kick.
        restartWith("[auth]\nloginTimeoutSeconds = 0\n");
        assertFalse(type("join Steve").contains("秒内完成认证"));
        Thread.sleep(20);
        type("tick");
        assertNotNull(player("Steve"));
    }

    @Test
    void waitingPlayerMayStepWithinOneBlock() {
        // The waiting spot is 0.5 100 0.5: z 1.4 is 0.9 away and stays, z 1.6 is 1.1 away and is
        // sent back on the tick.
        type("join Steve", "move Steve 0.5 100 1.4");
        assertFalse(type("tick").contains("teleported"));
        type("move Steve 0.5 100 1.6");
        assertTrue(type("tick").contains("teleported to login_for_minecraft:login"));
    }

    @Test
    void tpaRequestsExpireAndTpacceptTakesTheNewest() throws Exception {
        for (String name : new String[] {"Steve", "Alex", "Bob"}) {
            type("join " + name, name + " /register pass1 pass1");
        }
        type("move Alex 30 70 30", "Steve /tpa Alex", "Bob /tpa Alex");
        // Bob asked last, so a bare /tpaccept takes Bob first, then Steve.
        assertTrue(type("Alex /tpaccept").contains("[Bob] (teleported"));
        assertTrue(type("Alex /tpaccept").contains("[Steve] (teleported"));
        // Setting the value in memory makes new requests expire at once, without a restart.
        Config.TPA_REQUEST_TIMEOUT_SECONDS.set(0);
        type("Steve /tpa Alex");
        Thread.sleep(5);
        assertTrue(type("Alex /tpaccept").contains("§c没有待处理的传送请求（或请求已过期）。"));
    }

    @Test
    void setSpawnOutOfRangeIsRefused() throws IOException {
        restartWith("[spawn]\nuseLoginDimension = false\n");
        // Yaw 200 fails the argument's range and the unknown dimension is refused, and the join
        // shows the spawn unchanged by either.
        assertTrue(type("/auth setSpawn minecraft:the_end 1 2 3 200 0").contains("[console] Double must be between -180.0 and 180.0"));
        assertTrue(type("/auth setSpawn minecraft:nowhere 1 2 3 0 0").contains("Unknown dimension"));
        assertTrue(type("join Steve").contains("(teleported to minecraft:overworld 0.00 500.00 0.00)"));
    }

    @Test
    void migrateRefusesABadUuidMissingDataAndAnExistingTarget() throws IOException {
        assertTrue(type("/auth migrate not-a-uuid Foo").contains("§c无效的 UUID: not-a-uuid"));
        String old = UUID.randomUUID().toString();
        // Without a playerdata file for the old UUID the migration fails; once the file exists it
        // succeeds, and a second run fails.
        assertTrue(type("/auth migrate " + old + " Foo").contains("§c迁移失败"));
        Path data = world.resolve("playerdata/" + old + ".dat");
        Files.createDirectories(data.getParent());
        Files.writeString(data, "old");
        assertTrue(type("/auth migrate " + old + " Foo").contains("§a已将数据从"));
        assertTrue(type("/auth migrate " + old + " Foo").contains("§c迁移失败"));
    }

    @Test
    void loginProfileKeepsOfflineUuidsAndMigratesOnlyOnce() throws IOException {
        UUID offline = OfflineUuidUtil.getOfflineUuid("Steve");
        type("join Steve " + offline);
        assertEquals(offline, player("Steve").getUUID());
        type("leave Steve");

        UUID online = UUID.randomUUID();
        Path onlineData = world.resolve("playerdata/" + online + ".dat");
        Path offlineData = world.resolve("playerdata/" + offline + ".dat");
        Files.createDirectories(onlineData.getParent());
        Files.writeString(onlineData, "first");
        // The first join under an online UUID copies its data to the offline UUID's file; the
        // second join leaves that file as it was, though the online file changed.
        type("join Steve " + online, "leave Steve");
        assertEquals("first", Files.readString(offlineData));
        Files.writeString(onlineData, "second");
        type("join Steve " + online);
        assertEquals("first", Files.readString(offlineData));
    }
}
