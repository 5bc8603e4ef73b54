/*
 * Passes the application context to NetworkHelper's static field at app startup. Android creates
 * content providers when the process starts and calls their onCreate then. The data methods below
 * serve no rows and change nothing.
 */
package com.velvitia.profilemanager.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velvitia.profilemanager.net.NetworkHelper;

public class SdProfileManagerInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {

        // getContext() can be null before the provider is attached, so the context is stored only
        // when one exists. The application context is kept because it lives as long as the
        // process.
        if (getContext() != null) {
            // Keep the application context for later use by the profile manager
            NetworkHelper.context = getContext().getApplicationContext();
        }

        return false;
    }

    /**
     * Every data operation is a no-op. query, getType and insert return null, and delete and
     * update report zero rows.
     */
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

}
