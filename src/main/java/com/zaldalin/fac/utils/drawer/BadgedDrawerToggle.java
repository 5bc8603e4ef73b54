/*
 * Swaps the toolbar drawer toggle's arrow icon for a BadgeDrawable at construction, then forwards
 * badge color and visibility calls to it. The drawable is built with the action bar's themed
 * context, which is read through reflection from the base toggle's private implementation object.
 * When that lookup fails, the activity is used instead.
 */
package com.zaldalin.fac.utils.drawer;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BadgedDrawerToggle extends ActionBarDrawerToggle {

    private BadgeDrawable badgeDrawable;

    public BadgedDrawerToggle(Activity activity,
                              DrawerLayout drawerLayout,
                              Toolbar toolbar,
                              int openDrawerContentDescRes,
                              int closeDrawerContentDescRes) {
        super(activity,
                drawerLayout,
                toolbar,
                openDrawerContentDescRes,
                closeDrawerContentDescRes);

        installBadgeDrawable(activity);
    }

    /**
     * Catches every exception, so a missing field or method, or a failed call, yields null rather
     * than throwing; installBadgeDrawable treats that null as the signal to use the activity.
     */
    private Context resolveThemedContext() {
        Context context = null;

        try {
            Field actionBarImplField = ActionBarDrawerToggle.class.getDeclaredField("mActivityImpl");
            actionBarImplField.setAccessible(true);
            Object actionBarImpl = actionBarImplField.get(this);
            Method methodResolve = actionBarImpl.getClass().getDeclaredMethod("getActionBarThemedContext");
            context = (Context)methodResolve.invoke(actionBarImpl);
        } catch(Exception e) {
            // The caller falls back to the activity context
            context = null;
        }

        return context;
    }

    private void installBadgeDrawable(Activity activity) {
        Context actionBarContext = resolveThemedContext();
        if(actionBarContext == null) {
            actionBarContext = activity;
        }

        badgeDrawable = new BadgeDrawable(actionBarContext);
        // Hands the badge drawable to the base toggle, which then draws and animates it in place
        // of its default arrow.
        setDrawerArrowDrawable(badgeDrawable);
    }

    /**
     * Both forwarders rely on badgeDrawable, which is set only by the constructor.
     */
    public void setBadgeColor(@ColorInt int color) {
        badgeDrawable.setBadgeColor(color);
    }

    public void setBadgeVisible(boolean visible) {
        badgeDrawable.setBadgeVisible(visible);
    }
}
