/*
 * Supplies the flavor objects the app builds its UI from: a flavor whose settings screen and
 * device registration handler are this app's own classes, and a set of feature flags. Each create
 * call returns a new instance. The flag class is private, so callers see it only through the
 * ConsentManager type.
 */
package com.zaldalin.fac.di;

import com.zaldalin.fac.BaseActivity;
import com.zaldalin.fac.devicereg.DefaultRegistrationHandler;
import com.zaldalin.fac.devicereg.RegistrationHandler;
import com.zaldalin.fac.settings.views.SettingsFragment;
import com.zaldalin.fac.settings.views.ShawSettingsFragment;
import app.flavor.BaseFeatureFlags;
import flavor.BuildFlavor;
import flavor.ConsentManager;
import flavor.DefaultFlavor;

/**
 * UiFactories class
 *
 * This is a container class for the UI factories and feature flags used to build the UI of the app.
 */
public class UiFactories {

    /**
     * @return a new UI factory
     */
    public static BuildFlavor createDefaultUiFactory(){
        return new DefaultUiFactory();
    }

    public static ConsentManager createFeatureFlags(){
        return new FeatureFlags();
    }

    /**
     * Overrides only the settings fragment and the registration handler; everything else, such as
     * getSplashActivity used by NotificationBuilder, is inherited from DefaultFlavor.
     */
    public static class DefaultUiFactory extends DefaultFlavor{
        @Override
        public SettingsFragment createSettingsFragment() {
            return new ShawSettingsFragment();
        }

        @Override
        public RegistrationHandler createRegistrationHandler(BaseActivity activity) {
            return new DefaultRegistrationHandler(activity);
        }
    }

    /**
     * All three overridden flags report enabled unconditionally.
     */
    private static class FeatureFlags extends BaseFeatureFlags{

        @Override
        public boolean isEnabledA() {
            return true;
        }

        @Override
        public boolean isEnabledB() {
            return true;
        }

        @Override
        public boolean isEnabledC() {
            return true;
        }
    }
}
