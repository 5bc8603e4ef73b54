package com.zaldalin.fac.connect;

/**
 * Progress of a connection-data upgrade.
 */
public interface UpgradeListener {
    void onUpgradeProgress(String message);

    void onUpgradeCompleted();

    void onRegistrationRequired();

    /**
     * Ends an upgrade that did not complete.
     */
    void onUpgradeFailed();
}
