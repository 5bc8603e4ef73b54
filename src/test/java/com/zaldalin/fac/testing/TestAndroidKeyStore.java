/*
 * A JCA provider registered under the name "AndroidKeyStore" serves two services that share one
 * in-memory map from alias to key. Its "AES" KeyGenerator reads the alias from the spec given to
 * init and files each key it makes under that alias. Its "AndroidKeyStore" KeyStore reads and
 * writes the same map, so a key generated through one is found by the other. install swaps any
 * provider already registered under that name for a fresh, empty one, and the swap has to happen
 * before code asks for either service.
 */
package com.zaldalin.fac.testing;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the device's AndroidKeyStore (a test-side JCA provider named "AndroidKeyStore"):
 * AES keys made by its KeyGenerator are kept under the KeyGenParameterSpec's alias in memory,
 * where its KeyStore finds them. Only the secret-key (API 23+) path is served.
 */
public class TestAndroidKeyStore extends Provider {

    /**
     * Every Store and Generator this provider creates gets this same map, so keys outlive single
     * KeyStore or KeyGenerator objects until install registers a new provider.
     */
    final Map<String, SecretKey> keys = new HashMap<>();

    /** Registers a fresh, empty store in place of any earlier one. */
    public static TestAndroidKeyStore install() {
        // Security.addProvider returns -1 and adds nothing when a provider with the same name is
        // already registered, so the earlier one has to go first.
        Security.removeProvider("AndroidKeyStore");
        TestAndroidKeyStore provider = new TestAndroidKeyStore();
        Security.addProvider(provider);
        return provider;
    }

    public TestAndroidKeyStore() {
        super("AndroidKeyStore", "1.0", "Test stand-in for the device's AndroidKeyStore");
        // newInstance is overridden because the default builds the class by reflection and could
        // not hand it the shared map; the nested classes' constructors take that map.
        putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null) {
            @Override public Object newInstance(Object param) { return new Store(keys); }
        });
        // Only the algorithm name "AES" is served for KeyGenerator here.
        putService(new Service(this, "KeyGenerator", "AES", Generator.class.getName(), null, null) {
            @Override public Object newInstance(Object param) { return new Generator(keys); }
        });
    }

    /**
     * engineInit with a spec has to run before engineGenerateKey; without it alias stays null and
     * the key is filed under a null alias.
     */
    public static class Generator extends KeyGeneratorSpi {
        private final Map<String, SecretKey> keys;
        private String alias;

        Generator(Map<String, SecretKey> keys) { this.keys = keys; }

        /**
         * Inits by random or by key size are ignored; the size of a generated key does not change.
         */
        @Override protected void engineInit(SecureRandom random) {}
        @Override protected void engineInit(int keysize, SecureRandom random) {}

        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            try {
                // The alias comes from the spec's public getKeystoreAlias method by reflection, so
                // KeyGenParameterSpec works without this class depending on it; a spec without the
                // method throws IllegalArgumentException, and one whose method returns a
                // non-String throws ClassCastException.
                alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override protected SecretKey engineGenerateKey() {
            // 32 random bytes make a 256-bit AES key; the SecureRandom passed to engineInit is not
            // used.
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            // A second key for the same alias replaces the first.
            keys.put(alias, key);
            return key;
        }
    }

    public static class Store extends KeyStoreSpi {
        private final Map<String, SecretKey> keys;

        Store(Map<String, SecretKey> keys) { this.keys = keys; }

        /**
         * Passwords are ignored, and an unknown alias gives null.
         */
        @Override public Key engineGetKey(String alias, char[] password) { return keys.get(alias); }
        /** Like the device's store, entries need no password. */
        @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            return keys.containsKey(alias) ? new KeyStore.SecretKeyEntry(keys.get(alias)) : null;
        }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        /**
         * Creation dates are not kept; each call answers the current time.
         */
        @Override public Date engineGetCreationDate(String alias) { return new Date(); }
        /**
         * A key that is not a SecretKey fails here with ClassCastException.
         */
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { keys.put(alias, (SecretKey) key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { keys.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(keys.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return keys.containsKey(alias); }
        @Override public int engineSize() { return keys.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return keys.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        /**
         * Loading and storing do nothing, yet KeyStore.load must still be called once, since
         * java.security.KeyStore refuses other calls until it has been; contents live only in the
         * shared map.
         */
        @Override public void engineStore(OutputStream stream, char[] password) {}
        @Override public void engineLoad(InputStream stream, char[] password) {}
    }
}
