package com.zaldalin.fac.di;

import com.zaldalin.fac.permission.PermissionChecker;

/**
 * ModelHolder class
 *
 * This is a singleton class responsible for managing a single instance
 * of the model store to be used throughout the app from a central location.
 */
public class ModelHolder {

    /**
     * Instance variable
     */
    private static PermissionChecker modelStore;

    /**
     * Singleton access to the model's instance
     * as per the double-check singleton design patterns
     *
     * @return the instance of the model
     */
    public static PermissionChecker getModelStore() {
        if (modelStore == null) {
            synchronized (ModelHolder.class) {
                if (modelStore == null) {
                    // The field is named modelStore but holds a PermissionChecker.
                    modelStore = new PermissionChecker();
                }
            }
        }
        return modelStore;
    }

}
