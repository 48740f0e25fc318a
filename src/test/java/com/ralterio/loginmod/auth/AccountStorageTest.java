/*
 * Tests that AccountStorage keeps accounts in a JSON file that a second instance can load back,
 * that lookups and removal ignore the case of the name, and that a missing or unparsable file
 * loads as an empty store. put and remove must write the file themselves, since no save call is
 * made before a new instance reads it.
 */
package com.ralterio.loginmod.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AccountStorageTest {
    @TempDir
    Path dir;

    @Test
    void accountsSurviveAReloadAndNamesIgnoreCase() {
        Path file = dir.resolve("accounts.json");
        AccountStorage storage = new AccountStorage(file);
        PlayerAccount account = new PlayerAccount("Steve", "hash", "uuid", 42L);
        account.setLastLocation("minecraft:overworld", 1, 2, 3, 4f, 5f);
        storage.put(account);
        storage.put(new PlayerAccount("Alex", "hash", "uuid2", 43L));

        AccountStorage reloaded = new AccountStorage(file);
        reloaded.load();
        assertEquals(2, reloaded.size());
        PlayerAccount loaded = reloaded.get("STEVE");
        assertEquals("Steve", loaded.getUsername());
        assertEquals(42L, loaded.getRegisteredAt());
        // The third coordinate passed to setLastLocation, 3, must come back as 3.0.
        assertEquals(3.0, loaded.getLastZ());
        assertTrue(reloaded.isRegistered("alex"));

        assertTrue(reloaded.remove("aLeX"));
        // Removing an account a second time must report false.
        assertFalse(reloaded.remove("Alex"));
        AccountStorage afterRemove = new AccountStorage(file);
        afterRemove.load();
        assertFalse(afterRemove.isRegistered("Alex"));
    }

    @Test
    void missingOrCorruptFileGivesAnEmptyStore() throws IOException {
        AccountStorage missing = new AccountStorage(dir.resolve("none.json"));
        missing.load();
        assertEquals(0, missing.size());

        Path corrupt = dir.resolve("corrupt.json");
        AccountStorage storage = new AccountStorage(corrupt);
        storage.put(new PlayerAccount("Steve", "hash", "uuid", 1L));
        // The file is overwritten after put wrote it, so load must drop the account still held in
        // memory, not keep it.
        Files.writeString(corrupt, "{ not json");
        storage.load();
        assertEquals(0, storage.size());
    }
}
