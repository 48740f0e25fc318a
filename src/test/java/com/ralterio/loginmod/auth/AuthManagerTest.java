/*
 * Tests the Result codes AuthManager gives for registering, logging in, changing a password,
 * unregistering and the admin variants. Before each test, init points the manager at a fresh
 * accounts file in a temporary folder, and get fetches the instance the test uses. After each
 * test, shutdown runs, so no account carries over from one test to the next.
 */
package com.ralterio.loginmod.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralterio.loginmod.auth.AuthManager.Result;

import java.nio.file.Path;

import net.minecraft.server.dedicated.DedicatedServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AuthManagerTest {
    @TempDir
    Path world;

    private AuthManager auth;

    @BeforeEach
    void start() {
        AuthManager.init(new DedicatedServer(world, System.out), world.resolve("accounts.json"));
        auth = AuthManager.get();
    }

    @AfterEach
    void stop() {
        AuthManager.shutdown();
    }

    @Test
    void register() {
        assertEquals(Result.PASSWORD_MISMATCH, auth.register("Steve", "abc", "abd"));
        // 'a!' breaks the password rule that PasswordUtilTest checks, so it is refused even though
        // both entries match.
        assertEquals(Result.INVALID_PASSWORD, auth.register("Steve", "a!", "a!"));
        assertEquals(Result.SUCCESS, auth.register("Steve", "abc", "abc"));
        // Lowercase steve collides with Steve, because names are matched ignoring case.
        assertEquals(Result.ALREADY_REGISTERED, auth.register("steve", "xyz", "xyz"));
        // The stored UUID must be the offline UUID derived from the name as registered.
        assertEquals(OfflineUuidUtil.getOfflineUuid("Steve").toString(),
                auth.getStorage().get("Steve").getOfflineUuid());
    }

    @Test
    void loginChangeAndUnregister() {
        auth.register("Steve", "abc", "abc");
        assertEquals(Result.SUCCESS, auth.checkLogin("Steve", "abc"));
        assertEquals(Result.WRONG_PASSWORD, auth.checkLogin("Steve", "abd"));
        assertEquals(Result.NOT_REGISTERED, auth.checkLogin("Alex", "abc"));

        assertEquals(Result.WRONG_PASSWORD, auth.changePassword("Steve", "abd", "new1"));
        assertEquals(Result.INVALID_PASSWORD, auth.changePassword("Steve", "abc", "n!"));
        // Neither failed change altered the password, since this call still succeeds with the old
        // one, abc.
        assertEquals(Result.SUCCESS, auth.changePassword("Steve", "abc", "new1"));
        assertEquals(Result.WRONG_PASSWORD, auth.checkLogin("Steve", "abc"));
        assertEquals(Result.SUCCESS, auth.checkLogin("Steve", "new1"));

        assertEquals(Result.WRONG_PASSWORD, auth.unregister("Steve", "abc"));
        // Unregistering also matches the name ignoring case.
        assertEquals(Result.SUCCESS, auth.unregister("STEVE", "new1"));
        assertEquals(Result.NOT_REGISTERED, auth.checkLogin("Steve", "new1"));
    }

    @Test
    void adminVariants() {
        // The admin form takes no confirmation but still applies the password rule.
        assertEquals(Result.INVALID_PASSWORD, auth.adminRegister("Steve", "a!"));
        assertEquals(Result.SUCCESS, auth.adminRegister("Steve", "abc"));
        assertEquals(Result.ALREADY_REGISTERED, auth.adminRegister("Steve", "abc"));
        assertEquals(Result.NOT_REGISTERED, auth.adminUpdatePassword("Alex", "abc"));
        assertEquals(Result.INVALID_PASSWORD, auth.adminUpdatePassword("Steve", "a!"));
        assertEquals(Result.SUCCESS, auth.adminUpdatePassword("Steve", "xyz"));
        // The admin update took effect without the old password being given.
        assertEquals(Result.SUCCESS, auth.checkLogin("Steve", "xyz"));
    }
}
