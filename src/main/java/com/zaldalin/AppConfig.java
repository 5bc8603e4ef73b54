package com.zaldalin;

import android.content.Context;

import com.zaldalin.fac.entitlement.EntitlementType;
import com.shaw.wififinder.R;

/**
 * Build configuration of the connect part, read from bool resources.
 */
public class AppConfig {
    private final Context context;

    public AppConfig(Context context) {
        this.context = context;
    }

    /**
     * Reads the resource on every call instead of caching the value.
     */
    private boolean flag(int resId) {
        return context.getResources().getBoolean(resId);
    }

    public boolean isConnectAssistEnabled() {
        return flag(R.bool.connect_assist_enabled);
    }

    public boolean isWisprEnabled() {
        return flag(R.bool.connect_wispr_enabled);
    }

    public boolean isCaptchaEnabled() {
        return flag(R.bool.connect_captcha_enabled);
    }

    public boolean isAuthorisationPromptEnabled() {
        return flag(R.bool.connect_authorisation_prompt_enabled);
    }

    /**
     * Every entitlement type is checked against the cache or the server; none is let through unchecked.
     */
    public boolean requiresCheck(EntitlementType... entitlementTypes) {
        // True for any non-empty argument list; null or no types gives false, meaning nothing
        // needs checking.
        return entitlementTypes != null && entitlementTypes.length > 0;
    }
}
