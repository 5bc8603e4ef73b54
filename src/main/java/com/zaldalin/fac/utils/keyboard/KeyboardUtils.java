/*
 * Hides or shows the soft keyboard through the activity's InputMethodManager, addressing either a
 * view or that view's window token. Each method does nothing when a required argument is null, and
 * catches any exception so keyboard handling never crashes the caller. Failures are logged, except
 * in the dialog variant, which ignores them silently.
 */
package com.zaldalin.fac.utils.keyboard;

import timber.log.Timber;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            try {
                // Uses whichever view has focus in the activity window; when nothing is focused
                // this is null, and hideKeyboardFromView then returns without doing anything.
                View view = activity.getCurrentFocus();
                hideKeyboardFromView(activity, view);
            } catch (Exception e) {
                Timber.e("Unable to hide Keyboard");
            }
        }
    }

    /**
     * @param view
     *            if null doesn't do anything
     */
    public static void hideKeyboardFromView(Activity activity, View view) {
        if (activity != null && view != null) {
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden per window, so any view attached to the right window
                // supplies the token; flags 0 means no special hide conditions.
                IBinder windowToken = view.getWindowToken();
                inputMethodManager.hideSoftInputFromWindow(windowToken, 0);

            } catch (Exception e) {
                Timber.e("Unable to hide Keyboard");
            }
        }
    }

    /**
     * Focuses the view and shows the soft keyboard for it; a null activity or view does nothing.
     */
    public static void showKeyboard(Activity activity, View view) {
        if (activity != null && view != null) {
            try {
                // Focus is requested first so that the input method attaches to this view before
                // it is asked to show; SHOW_IMPLICIT marks the request as not explicitly made by
                // the user.
                view.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            } catch (Exception e) {
                Timber.e("Unable to show Keyboard");
            }
        }
    }

    /**
     * Uses the dialog's focused view rather than the activity's, because a dialog has its own
     * window and the activity's focus would not point into it.
     */
    public static void hideKeyboardFromDialog(Activity activity, Dialog dialog) {
        try {
            if (activity != null && dialog != null && dialog.getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                IBinder windowToken = dialog.getCurrentFocus().getWindowToken();
                inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
            }
        } catch (Exception e) {
            // unable to hide Keyboard
        }
    }
}
