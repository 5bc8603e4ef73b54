package app.core.services;

import android.content.Context;

/**
 * Holds the Context the hotspot library works with; set by DatasetManager and by the update worker.
 */
public class AppContext {

    private static Context context;

    /**
     * Null until setContext is called; returns whichever Context was set last.
     */
    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        AppContext.context = context;
    }
}
