/*
 * Keeps the action flags as boolean SharedPreferences entries keyed by type string, written with
 * apply(), so writes reach disk asynchronously but reads see them at once.
 */
package com.zaldalin.fac.entitlement.actions;

import com.zaldalin.fac.di.SettingsHolder;
import android.content.SharedPreferences;

import com.zaldalin.fac.providers.AppPreferences;

public class EntitlementActionStoreSharedPrefs implements EntitlementActionStore
{
    private final SharedPreferences mSharedPreferences;

    public EntitlementActionStoreSharedPrefs()
    {
        this(SettingsHolder.getSharedPreferences());
    }

    public EntitlementActionStoreSharedPrefs(SharedPreferences prefs)
    {
        mSharedPreferences = prefs;
    }

    @Override
    public void clearAction(String type)
    {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(type);
        editor.apply();
    }

    @Override
    public void clearAllActions()
    {
        // Clears every key in this SharedPreferences object, not only the action flags.
        mSharedPreferences.edit().clear().apply();
    }

    @Override
    public boolean requiresAction(String type)
    {
        // A missing key reads as false, so a type that was never saved, or was cleared, requires
        // action; after saveActionSuccess("EAP") this returns false for "EAP".
        return !mSharedPreferences.getBoolean(type, false);
    }

    @Override
    public void saveActionSuccess(String type)
    {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(type, true);
        editor.apply();
    }
}
