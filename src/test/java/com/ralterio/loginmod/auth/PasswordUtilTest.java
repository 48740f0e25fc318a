/*
 * Tests the password rule, which refuses '!', a two-character password and 65 characters but takes
 * 64 and symbols such as " & $ @ #. It also checks that a hash does not contain the password,
 * verifies only the exact password, and differs between two calls for the same password.
 */
package com.ralterio.loginmod.auth;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PasswordUtilTest {

    @Test
    void passwordRule() {
        assertTrue(PasswordUtil.isValidPassword("Ab9_\"&$@#"));
        assertFalse(PasswordUtil.isValidPassword("abc!"));
        assertFalse(PasswordUtil.isValidPassword("ab"));
        assertTrue(PasswordUtil.isValidPassword("a".repeat(64)));
        assertFalse(PasswordUtil.isValidPassword("a".repeat(65)));
    }

    @Test
    void hashAndVerify() {
        String hash = PasswordUtil.hash("secret");
        assertFalse(hash.contains("secret"));
        assertTrue(PasswordUtil.verify("secret", hash));
        assertFalse(PasswordUtil.verify("Secret", hash));
        assertNotEquals(hash, PasswordUtil.hash("secret"));
        assertFalse(PasswordUtil.verify("secret", "plain-text"));
        // Stored values that are not hashes, with or without colons, must verify false rather than
        // throw.
        assertFalse(PasswordUtil.verify("secret", "x:y:z"));
    }
}
