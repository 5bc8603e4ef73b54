/*
 * Starts device registration through the handler built by the default UI factory; with a null
 * activity it does nothing.
 */
package com.zaldalin.fac.registration;

import androidx.fragment.app.Fragment;

import com.zaldalin.fac.BaseActivity;
import com.zaldalin.fac.di.UiFactories;

/**
 * Sends the user to the app's device registration.
 */
public class RegistrationFlow {

    public static void start(BaseActivity activity, Fragment fragment) {
        if (activity != null) {
            // A new UI factory and registration handler are created on every call.
            UiFactories.createDefaultUiFactory().createRegistrationHandler(activity).startRegistration();
        }
    }
}
