/*
 * Decrypts text stored as three Base64 parts separated by ']': salt, IV and AES-CBC ciphertext.
 * decryptText passes to decryptPayload, which splits and decodes the parts, derives the key with
 * deriveKey and hands everything to decryptAes. Key or cipher failures come back as null. A
 * payload without exactly three parts throws IllegalArgumentException, and bad Base64 in a part
 * makes Base64.decode throw.
 */
package com.zaldalin.fac.utils.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PasswordCipher
{
    private static final SecureRandom random = new SecureRandom();

    private static String decryptAes(byte[] encData, SecretKey aesKey, byte[] initVector) {
        try {
            Cipher encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV taken from the payload must be 16 bytes, the AES block size, otherwise init
            // throws and the method returns null.
            encryptCipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(initVector));
            byte[] decipheredText = encryptCipher.doFinal(encData);
            return new String(decipheredText, StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            // A wrong username or password usually fails the padding check in doFinal and ends
            // here as null rather than as an exception.
            return null;
        }
    }

    private static String decryptPayload(String base64CipheredData, String username, String password)
    {
        // split drops trailing empty strings, so "a]b]" yields two parts and is rejected; a null
        // payload throws NullPointerException here.
        String[] parts = base64CipheredData.split("]");
        
        if (parts.length != 3) {
            throw new IllegalArgumentException("Invalid encrypted text format");
        }
        
        byte[] salt = decodeBase64(parts[0]);
        byte[] iv = decodeBase64(parts[1]);
        byte[] sealedData = decodeBase64(parts[2]);

        // The key depends on both the per-payload salt and the credentials, so it is derived anew
        // for each call.
        SecretKey aesKey = deriveKey(salt, username, password);

        if (aesKey != null) {
            return decryptAes(sealedData, aesKey, iv);
        }

        return null;
    }

    public static SecretKey deriveKey(byte[] salt, String username, String password)
    {
        // Username and password are joined with '[' into one secret, so a matching key needs the
        // same pair, in the same order, as was used to seal the data.
        String dirtyPassword = String.format("%s[%s", username, password);

        try {
            // The salt (blob data) bytes to use as salt for the key derivation.
            // The iteration count used for the derivation.
            // Creates a 256 bits long key
            int iterationCount = 1000;
            int keyStrength = 256;

            // PBKDF2 with HMAC-SHA1 at these settings yields 32 bytes, which SecretKeySpec wraps
            // as an AES-256 key.
            PBEKeySpec pbeKeySpec = new PBEKeySpec(dirtyPassword.toCharArray(), salt, iterationCount, keyStrength);

            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            byte[] pepperedPwSha256 = secretKeyFactory.generateSecret(pbeKeySpec).getEncoded();

            SecretKey aesKey = new SecretKeySpec(pepperedPwSha256, "AES");

            return aesKey;
        } catch (Exception e) {

            return null;
        }
    }

    private static byte[] decodeBase64(String s) {
        return Base64.decode(s, Base64.NO_WRAP);
    }

    /**
     * The argument order differs from decryptPayload: username, then encrypted text, then
     * password.
     */
    public static String decryptText(String username, String encryptedText, String password) {
        return decryptPayload(encryptedText, username, password);
    }
}
