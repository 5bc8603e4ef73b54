/*
 * Lazily builds one RegistrationManager around the ConnectionAssist shared through
 * ConnectionAssistProvider; the synchronized getter keeps concurrent first calls from creating two
 * managers.
 */
package com.zaldalin.fac.providers;

import com.zaldalin.fac.registration.RegistrationManager;

/**
 * Hands out the one registration manager.
 */
public class ServiceLocator {
    private static RegistrationManager registrationManager;

    public static synchronized RegistrationManager getRegistrationManager() {
        if (registrationManager == null) {
            registrationManager = new RegistrationManager(ConnectionAssistProvider.getConnectionAssist());
        }
        return registrationManager;
    }
}
