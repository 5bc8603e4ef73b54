/*
 * Base for connect-flow fragments, holding a ConnectionAssist from its provider or from the
 * caller. It reports whether the fragment is supported by checking for a large screen and exposes
 * the parent ConnectContainerFragment.
 */
package com.zaldalin.fac.connect.views;

import android.annotation.SuppressLint;

import com.zaldalin.connectionassist.ConnectionAssist;
import com.zaldalin.fac.BaseFragment;
import com.zaldalin.fac.providers.ConnectionAssistProvider;
import com.zaldalin.fac.di.PlatformHelperHolder;
import com.zaldalin.fac.utils.device.ScreenUtils;

public class BaseConnectFragment extends BaseFragment {
    protected final ConnectionAssist connectionAssist;

    public BaseConnectFragment() {
        this(ConnectionAssistProvider.getConnectionAssist());
    }
    @SuppressLint("ValidFragment")
    public BaseConnectFragment(ConnectionAssist connectionAssist) {
        this.connectionAssist = connectionAssist;
    }

    public boolean isSupported() {
        // If the screen check throws, the fragment is treated as supported.
        try {
            return ScreenUtils.isLargeScreen();
        }
        catch(Exception e) {
            return true;
        }
    }

    /**
     * Null without a parent fragment; a parent of another type throws ClassCastException.
     */
    public ConnectContainerFragment getConnectContainer() {
        return (ConnectContainerFragment)getParentFragment();
    }
}
