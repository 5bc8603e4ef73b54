package com.zaldalin.fac.registration;

/**
 * Told by the registration screens how the registration step ended.
 */
public interface RegistrationListener {

    /**
     * Registration finished; by default the host simply proceeds.
     */
    default void onRegistrationComplete() {
        proceed();
    }

    /**
     * Does nothing unless overridden; unlike onRegistrationComplete, it does not call proceed.
     */
    default void onRegistrationSkipped() {
    }

    default void proceed() {
    }
}
