/*
 * Reports which runtime permissions the app still lacks. At construction it reads the
 * runtime_permissions array and keeps as pending only the names not yet granted. That snapshot
 * stays fixed until loadPendingPermissions runs again. Separately, getMissingPermissions and
 * hasAllPermissions check only fine location and camera, asking ContextCompat live on each call.
 */
package com.zaldalin.fac.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.zaldalin.fac.di.AppContext;
import com.shaw.wififinder.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionChecker {

    /**
     * Starting with an empty array keeps getPendingPermissions non-null.
     */
    private String[] pendingPermissions = new String[]{};

    private final Context context;

    public PermissionChecker() {
        this(AppContext.getAppContext());
    }

    private PermissionChecker(Context context) {
        this.context = context;
        loadPendingPermissions(R.array.runtime_permissions);
    }

    /**
     * The order is location, then camera. An empty array means both are granted.
     */
    public String[] getMissingPermissions() {
        List<String> result = new ArrayList<>();

        if(!hasLocationPermission()) {
            result.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if(!hasCameraPermission()) {
            result.add(Manifest.permission.CAMERA);
        }

        return result.toArray(new String[0]);
    }

    public String[] getPendingPermissions() {
        return pendingPermissions;
    }

    public boolean hasAllPermissions() {
        return hasCameraPermission()
                && hasLocationPermission();
    }

    public boolean hasCameraPermission() {
        return isGranted(Manifest.permission.CAMERA);
    }

    public boolean hasLocationPermission() {
        return isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasPendingPermissions() {
        return pendingPermissions.length != 0;
    }

    /**
     * Each element of the outer array names another array whose item 0 is a permission string, and
     * non-string items are skipped. For example, entries for camera and location with camera
     * already granted leave only location pending.
     */
    public void loadPendingPermissions(int permissionsResId) {
        List<String> result = new ArrayList<>();
        TypedArray permissions = context.getResources().obtainTypedArray(permissionsResId);

        if (permissions.length() > 0) {
            for (int i = 0; i < permissions.length(); i++) {

                int permissionId = permissions.peekValue(i).resourceId;

                TypedArray permission = context.getResources().obtainTypedArray(permissionId);

                TypedValue value = permission.peekValue(0); // each entry is an array whose first item is the permission name
                if (value != null && value.type == TypedValue.TYPE_STRING) {
                    String item = permission.getString(0);
                    if (!isGranted(item)) {
                        result.add(item);
                    }
                }

                permission.recycle();
            }
            permissions.recycle();
        }

        // This replaces the previous snapshot entirely, so permissions granted since the last load
        // drop out.
        pendingPermissions = result.toArray(new String[0]);
    }
}
