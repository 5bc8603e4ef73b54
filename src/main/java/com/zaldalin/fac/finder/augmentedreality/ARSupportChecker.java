/*
 * Decides whether the device can run the AR view: the AR feature flag must be on, the device must
 * report a gyroscope, accelerometer and compass, and at least one camera must face backwards. A
 * failed check, a missing camera service or a camera access error all yield false.
 */
package com.zaldalin.fac.finder.augmentedreality;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.zaldalin.fac.di.UiFactories;

public class ARSupportChecker {

    @SuppressLint({"NewApi", "UnsupportedChromeOsCameraSystemFeature"})
    public static boolean isArSupported(Context context) {

        PackageManager pm = context.getPackageManager();

        // The cheap flag and feature checks run first and short-circuit before any camera is
        // queried.
        if (UiFactories.createFeatureFlags().isArEnabled() &&
            pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE) &&
            pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER) &&
            pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)) {

            // check if back camera is detected
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (cameraManager != null) {
                try {
                    // Returns on the first back-facing lens; cameras that report no facing are
                    // skipped.
                    for (final String cameraId : cameraManager.getCameraIdList()) {
                        CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                        Integer lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                        if (lensFacing != null && lensFacing.equals(CameraCharacteristics.LENS_FACING_BACK)) {
                            // we have a back-facing camera we can use for AR
                            return true;
                        }
                    }
                } catch (CameraAccessException e) {
                    // The error is only logged, and the method falls through to false.
                    e.printStackTrace();
                }
            }
        }

        return false;
    }
}
