/*
 * Checks passwords against a fixed character rule, and makes and checks salted PBKDF2-HMAC-SHA256
 * hashes. hash draws a fresh 16-byte salt and joins the iteration count, the salt and the 256-bit
 * result. verify splits such a value and recomputes with the stored count and the stored hash's
 * length, so a value made with other settings still checks.
 */
package com.ralterio.loginmod.auth;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Password rule and salted PBKDF2 hashes, stored as "iterations:salt:hash" with Base64 parts.
 */
public final class PasswordUtil {
    /**
     * matches() needs the whole string to fit, so "ab" (too short) and "pass word" (space) both
     * fail.
     */
    private static final Pattern VALID_PASSWORD = Pattern.compile("[A-Za-z0-9_\"&$@#]{3,64}");
    private static final int ITERATIONS = 65536;
    private static final int SALT_BYTES = 16;
    private static final int HASH_BITS = 256;
    private static final SecureRandom RANDOM = new SecureRandom();

    private PasswordUtil() {
    }

    /**
     * Only letters, digits and _ " & $ @ #, 3 to 64 characters, as the players are told.
     */
    public static boolean isValidPassword(String password) {
        return password != null && VALID_PASSWORD.matcher(password).matches();
    }

    public static String hash(String password) {
        byte[] salt = new byte[SALT_BYTES];
        RANDOM.nextBytes(salt);
        Base64.Encoder base64 = Base64.getEncoder();
        // The result is 65536, then 24 Base64 characters for the 16-byte salt, then 44 for the
        // 32-byte hash; standard Base64 has no colon, so verify's split finds three parts.
        return ITERATIONS + ":" + base64.encodeToString(salt) + ":"
                + base64.encodeToString(pbkdf2(password, salt, ITERATIONS, HASH_BITS));
    }

    /**
     * False for a wrong password and for a stored value that is not of hash's form.
     */
    public static boolean verify(String password, String storedHash) {
        try {
            String[] parts = storedHash.split(":");
            if (parts.length != 3) {
                return false;
            }
            Base64.Decoder base64 = Base64.getDecoder();
            byte[] expected = base64.decode(parts[2]);
            // Bit length follows the stored hash: 32 bytes decode to 256 bits.
            byte[] actual = pbkdf2(password, base64.decode(parts[1]), Integer.parseInt(parts[0]), expected.length * 8);
            return MessageDigest.isEqual(expected, actual);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static byte[] pbkdf2(String password, byte[] salt, int iterations, int bits) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, bits);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("PBKDF2WithHmacSHA256 is not available", e);
        }
    }
}
