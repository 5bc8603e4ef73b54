package com.velvitia.profilemanager.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvitia.profilemanager.Credentials;
import com.velvitia.profilemanager.crypto.CryptoHelper;
import com.velvitia.profilemanager.net.NetworkHelper;

/**
 * A convenience class for managing saved credentials. Credentials are
 * read from shared preferences and decrypted with a key held in the
 * Android keystore
 */
public class CredentialStore {

    public final Context context;
    public final SharedPreferences preferences;

    /**
     * @param context     The context used to access the crypto keys
     * @param preferences The store holding the credentials
     */
    public CredentialStore(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    /**
     * Returns true if we have credentials stored for this application
     */
    public boolean hasCredentials() {
        // Requires both a non-blank name and password; the values checked are still encrypted.
        Credentials credentials = loadCredentials();
        return credentials != null
                && !NetworkHelper.isBlank(credentials.name)
                && !NetworkHelper.isBlank(credentials.password);
    }

    /**
     * Returns true if we have a certificate stored for this application
     */
    public boolean hasCertificate() {
        Credentials credentials = loadCredentials();
        return credentials != null
                && !NetworkHelper.isBlank(credentials.certificate);
    }

    /**
     * Clears the saved credentials
     */
    public void clearCredentials() {
        SharedPreferences.Editor editor = preferences.edit();
        // Writing null removes each key; type is reset to 0, which loadCredentials treats as "no
        // credentials".
        editor.putString("key_uname", null);
        editor.putString("key_pass", null);
        editor.putString("key_certificate", null);
        editor.putString("key_certificate_password", null);
        editor.putString("key_policygroup", null);
        editor.putString("key_hash", null);
        editor.putInt("key_type", 0);
        editor.apply();
    }

    /**
     * Attempts to return decrypted {@link Credentials Credentials}; the saved
     * values are cleared and null is returned if decryption fails
     */
    public Credentials getCredentials() {
        // Stays null unless every non-blank field decrypts; one failure discards all fields.
        Credentials cfg = null;
        Credentials mCfg = loadCredentials();
        if (mCfg != null) {
            CryptoHelper encryptor = new CryptoHelper(context);
            try {
                if (!NetworkHelper.isBlank(mCfg.name)) {
                    mCfg.name = encryptor.decrypt(mCfg.name);
                }
                if (!NetworkHelper.isBlank(mCfg.password)) {
                    mCfg.password = encryptor.decrypt(mCfg.password);
                }
                if (!NetworkHelper.isBlank(mCfg.certificate)) {
                    mCfg.certificate = encryptor.decrypt(mCfg.certificate);
                }
                // Policy group is never decrypted, so it is returned as stored.
                if (!NetworkHelper.isBlank(mCfg.getCertificatePassword())) {
                    mCfg.certificatePassword = encryptor.decrypt(mCfg.getCertificatePassword());
                }
                cfg = mCfg;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any decryption failure wipes the stored credentials, forcing them to be entered
            // again.
            if (cfg == null) {
                clearCredentials();
            }
        }
        return cfg;
    }

    /**
     * Returns the raw, still encrypted values; a stored type of 0 is treated as empty and also
     * clears the store as a side effect.
     */
    public final Credentials loadCredentials() {
        Credentials cfg = new Credentials();
        cfg.name = preferences.getString("key_uname", null);
        cfg.password = preferences.getString("key_pass", null);
        cfg.certificate = preferences.getString("key_certificate", null);
        cfg.certificatePassword = preferences.getString("key_certificate_password", null);
        cfg.policyGroup = preferences.getString("key_policygroup", null);
        int type = preferences.getInt("key_type", 0);
        cfg.type = type;
        if (type == 0) {
            clearCredentials();
            cfg = null;
        }
        return cfg;
    }
}
