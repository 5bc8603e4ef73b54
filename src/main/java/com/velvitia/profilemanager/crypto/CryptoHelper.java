/*
 * Encrypts and decrypts strings with a key kept under one AndroidKeyStore alias, choosing the
 * scheme by OS level. On Android M and later, an AES key in the keystore is used with GCM. Earlier
 * versions keep an RSA key pair in the keystore and an RSA-wrapped AES key in the legacy_prefs
 * preferences file, used with CBC. encrypt and decrypt each call ensureKeys first; it creates keys
 * when they are missing, and deletes and recreates them when the stored entry does not fit the OS
 * level. Key creation and deletion synchronize on one static lock, and a key failure while a
 * cipher is being set up clears the keys before the exception is rethrown.
 */
package com.velvitia.profilemanager.crypto;

import timber.log.Timber;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * A helper class that abstracts away the nuances of AndroidKeyStore
 * in requesting, using and using the crypto keys
 */
public class CryptoHelper {
    public final Context context;
    /**
     * One generator shared by all instances for both GCM nonces and CBC IVs.
     */
    public static final SecureRandom random = new SecureRandom();
    /**
     * Static so that every instance serializes key creation and deletion on the same monitor;
     * createKey takes it again inside ensureKeys, which works because Java monitors are reentrant.
     */
    public static final Object lock = new Object();

    /**
     * Constructor
     *
     * @param context The context used to create or retrieve the crypto keys
     */
    public CryptoHelper(Context context) {
        this.context = context;
    }

    /**
     * Decrypts the provided payload assuming it is encrypted using the key
     * that is created by this utility
     *
     * @param data The base64 encoded nonce and payload separated by "]"
     * @return The decrypted content
     */
    public String decrypt(String data) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableEntryException, CertificateException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Makes sure a key fitting this OS level exists before any cipher is set up; if the keys
        // are recreated here, values encrypted under the old key can no longer be decrypted.
        ensureKeys();
        if (data == null) {
            throw new IllegalArgumentException("Data to be decrypted must be non null");
        }
        // Base64 output never contains "]", so a well-formed value splits into exactly two parts,
        // the nonce and the ciphertext; any other count is rejected.
        String[] fields = data.split("]");
        if (fields.length != 2) {
            throw new IllegalArgumentException("Invalid encrypted text format");
        }
        String nonceStr = fields[0];
        String encryptedStr = fields[1];
        byte[] nonce = Base64.decode(nonceStr, Base64.NO_WRAP);
        byte[] encrypted = Base64.decode(encryptedStr, Base64.NO_WRAP);
        Cipher cipher;
        String value;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // 128 is the authentication tag length in bits; doFinal throws if the tag does not
                // match the ciphertext and key.
                GCMParameterSpec gcmSpec = new GCMParameterSpec(128, nonce);
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                Key key = keyStore.getKey("key_creds", null);
                cipher.init(Cipher.DECRYPT_MODE, key, gcmSpec);
            } else {
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                IvParameterSpec ivSpec = new IvParameterSpec(nonce);
                Key secretKey = getLegacyKey();
                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            }
        } catch (InvalidKeyException | IOException e) {
            clearKeyStore();
            throw e;
        }
        // Runs outside the try, so a failed decryption such as a bad GCM tag leaves the keys in
        // place.
        byte[] decrypted = cipher.doFinal(encrypted);
        value = new String(decrypted, "UTF-8");
        return value;
    }

    /**
     * Encrypts the provided data using the crypto key created by this
     * utility
     *
     * @param data The data to be encrypted
     * @return The base64 encoded nonce and payload separated by "]"
     */
    public String encrypt(String data) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableEntryException, CertificateException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        ensureKeys();
        if (data == null) {
            throw new IllegalArgumentException("Data to be decrypted must be non null");
        }
        Key secretKey;
        Cipher cipher;
        byte[] nonce, payload;
        String result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Each call draws a fresh random 12-byte nonce, which is placed in the output so that
            // decrypt can reuse it.
            nonce = new byte[12];
            random.nextBytes(nonce);
            GCMParameterSpec gcmSpec = new GCMParameterSpec(128, nonce);
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            secretKey = keyStore.getKey("key_creds", null);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, gcmSpec);
        } else {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            try {
                // The IV is one cipher block long, which is 16 bytes for AES.
                nonce = new byte[cipher.getBlockSize()];
                random.nextBytes(nonce);
                IvParameterSpec ivSpec = new IvParameterSpec(nonce);
                secretKey = getLegacyKey();
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            } catch (InvalidKeyException | IOException | IllegalArgumentException e) {
                clearKeyStore();
                throw e;
            }
        }
        payload = cipher.doFinal(data.getBytes("UTF-8"));
        // Produces base64 nonce, "]", then base64 payload. For example, a 12-byte GCM nonce
        // becomes 16 base64 characters, and the payload holds the ciphertext plus the 16-byte tag.
        result = String.format("%s%s%s", Base64.encodeToString(nonce, Base64.NO_WRAP),
                "]", Base64.encodeToString(payload, Base64.NO_WRAP));
        return result;
    }

    /**
     * Generates an RSA key pair and, for legacy Android devices, stores an
     * AES key encrypted with it
     */
    public final void generateRsaKeyPair() throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableEntryException, CertificateException,
            NoSuchPaddingException {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // The self-signed certificate for the pair is valid from now for 30 years.
        end.add(Calendar.YEAR, 30);
        KeyPairGeneratorSpec keySpec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias("key_creds")
                .setSubject(new X500Principal("CN=key_creds"))
                .setSerialNumber(BigInteger.TEN)
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA",
                "AndroidKeyStore");
        keyPairGenerator.initialize(keySpec);
        // The pair is stored under the same alias as the modern AES key, so only one of the two
        // kinds exists at a time.
        keyPairGenerator.generateKeyPair();
        SharedPreferences prefs = context.getSharedPreferences("legacy_prefs",
                Context.MODE_PRIVATE);
        String key = prefs.getString("key_legacy", null);
        // The AES key is made only when legacy_prefs has none; ensureKeys clears that file through
        // deleteKeys before reaching here, so on that path a new key is always made.
        if (key == null) {
            SecureRandom secureRandom = new SecureRandom();
            // These 16 random bytes become the AES-128 key itself; only its RSA-wrapped form is
            // stored.
            byte[] nonce = new byte[16];
            secureRandom.nextBytes(nonce);
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            KeyStore.PrivateKeyEntry privateKeyEntry;
            privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(
                    "key_creds", null);
            Cipher inputCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding",
                    "AndroidOpenSSL");
            // Wrapped with the public key from the pair's certificate, so that only the keystore's
            // private key can unwrap it in getLegacyKey.
            inputCipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(
                    outputStream, inputCipher);
            cipherOutputStream.write(nonce);
            cipherOutputStream.close();
            // Base64.DEFAULT may insert line breaks; getLegacyKey decodes with the same flag.
            key = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("key_legacy", key);
            // Uses commit rather than apply, so a failed write is seen here and reported as an
            // IOException.
            boolean saved = editor.commit();
            if (!saved) {
                Timber.e("Error saving keys");
                throw new IOException("Could not save keys");
            }
        }
    }

    /**
     * Removes the keystore entry and every value in legacy_prefs, so the wrapped AES key goes
     * together with the RSA pair that wrapped it; commit makes the clearing synchronous.
     */
    public final void deleteKeys(KeyStore keyStore) throws KeyStoreException {
        keyStore.deleteEntry("key_creds");
        SharedPreferences prefs = context.getSharedPreferences("legacy_prefs",
                Context.MODE_PRIVATE);
        prefs.edit().clear().commit();
    }

    /**
     * Retrieves the encryption key for legacy devices that do not support
     * AndroidKeyStore's AES algorithm. this key is RSA encrypted and that is
     * used to decrypt the AES key.
     */
    public final Key getLegacyKey() throws IOException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException,
            CertificateException, NoSuchPaddingException {
        SharedPreferences prefs = context.getSharedPreferences("legacy_prefs",
                Context.MODE_PRIVATE);
        String savedKey = prefs.getString("key_legacy", null);
        // A missing or empty value raises InvalidKeyException, which encrypt and decrypt catch in
        // order to clear the keys.
        if (TextUtils.isEmpty(savedKey)) {
            throw new InvalidKeyException("Saved key missing from shared preferences");
        }
        byte[] encryptedKey = Base64.decode(savedKey, Base64.DEFAULT);
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        KeyStore.PrivateKeyEntry privateKeyEntry;
        privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("key_creds", null);
        Cipher outputCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding",
                "AndroidOpenSSL");
        // Unwraps with the private key of the pair created by generateRsaKeyPair.
        outputCipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
        CipherInputStream cipherInputStream = new CipherInputStream(
                new ByteArrayInputStream(encryptedKey), outputCipher);
        int l;
        ArrayList<Byte> values = new ArrayList<>();
        // Reads the plaintext one byte at a time until the end of the stream; for a 16-byte key,
        // the loop collects 16 values.
        while ((l = cipherInputStream.read()) != -1) {
            values.add((byte) l);
        }
        // The bytes pass through an int array and back again. Widening a byte to int sign-extends
        // it, and the cast back restores the same bits, so (byte)0xF0 ends as 0xF0 again.
        int[] bytes = new int[values.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = values.get(i);
        }
        byte[] passphrase = new byte[bytes.length];
        for (int i = 0; i < passphrase.length; i++) {
            passphrase[i] = (byte) bytes[i];
        }
        // The unwrapped bytes are used directly as the raw AES key.
        return new SecretKeySpec(passphrase, "AES");
    }

    /**
     * Checks if the encryption key used to prior has been deleted or invalidated
     * and recreates it if necessary
     */
    public final void ensureKeys() throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableEntryException, CertificateException,
            NoSuchPaddingException {
        boolean valid = true;
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // Checked again after taking the lock, in case another thread created the key while this
        // one waited.
        if (!keyStore.containsAlias("key_creds")) {
            synchronized (lock) {
                if (!keyStore.containsAlias("key_creds")) {
                    // Deleting first clears any leftover wrapped key in legacy_prefs, so
                    // generateRsaKeyPair writes a fresh one.
                    deleteKeys(keyStore);
                    createKey();
                }
            }
        } else {
            try {
                KeyStore.Entry entry = keyStore.getEntry("key_creds", null);
                // A key counts as valid only if its kind fits the OS level: a secret key on M and
                // later, or a private key plus a non-empty wrapped key before M. Any other
                // combination is treated as invalid.
                if (entry instanceof KeyStore.SecretKeyEntry && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                } else if (entry instanceof KeyStore.PrivateKeyEntry && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    SharedPreferences prefs = context.getSharedPreferences(
                            "legacy_prefs", Context.MODE_PRIVATE);
                    String key = prefs.getString("key_legacy", null);
                    if (!TextUtils.isEmpty(key)) {
                    } else {
                        valid = false;
                    }
                } else {
                    valid = false;
                }
            } catch (NullPointerException | UnrecoverableKeyException e) {
                Timber.e("Failed to get key store entry, %s", e.getLocalizedMessage());
                valid = false;
            }
            if (!valid) {
                // Recreating deletes the old key, so values encrypted with it can no longer be
                // decrypted.
                synchronized (lock) {
                    deleteKeys(keyStore);
                    createKey();
                }
            }
        }
    }

    /**
     * Creates the encryption key depending on the OS version
     */
    public final void createKey() throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableEntryException, CertificateException,
            NoSuchPaddingException {
        synchronized (lock) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                KeyGenerator keyGenerator = KeyGenerator.getInstance("AES",
                        "AndroidKeyStore");
                // Allowed for both encryption and decryption with GCM and no padding, matching the
                // cipher set up in encrypt and decrypt.
                KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder("key_creds",
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setRandomizedEncryptionRequired(false)
                        .build();
                keyGenerator.init(spec);
                keyGenerator.generateKey();
            } else {
                // AndroidKeyStore does not offer AES keys before M, hence the RSA pair plus the
                // wrapped AES key.
                generateRsaKeyPair();
            }
        }
    }

    /**
     * Deletes the encryption key
     */
    public final void clearKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException,
            CertificateException {
        // Loads a fresh keystore handle under the lock and removes both the alias and
        // legacy_prefs; the next ensureKeys call then finds the alias missing and creates new
        // keys.
        synchronized (lock) {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            deleteKeys(keyStore);
        }
    }
}
