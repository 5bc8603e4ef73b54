/*
 * Gives connect-flow dialog fragments a ConnectionAssist and a ConnectionStateHandler, plus access
 * to their ConnectContainerFragment parent. The no-argument constructor takes both from their
 * providers, and the two-argument one lets a caller pass them in.
 */
package com.zaldalin.fac.connect.views;

import android.annotation.SuppressLint;

import com.zaldalin.connectionassist.ConnectionAssist;
import com.zaldalin.fac.BaseDialogFragment;
import com.zaldalin.fac.providers.ConnectionAssistProvider;
import com.zaldalin.fac.providers.ConnectionStateManager;
import com.zaldalin.fac.utils.wifi.ConnectionStateHandler;

/**
 * This class serves mainly to coordinate the passing of subsequent components through the dialog fragments in the connect controller
 * flow.
 */
public class BaseConnectDialogFragment extends BaseDialogFragment {

    protected final ConnectionAssist connectionAssist;
    protected final ConnectionStateHandler settings;

    public BaseConnectDialogFragment() {
        this(ConnectionAssistProvider.getConnectionAssist(), ConnectionStateManager.getConnectionStateHandler());
    }

    @SuppressLint("ValidFragment")
    public BaseConnectDialogFragment(ConnectionAssist connectionAssist, ConnectionStateHandler settings) {
        this.connectionAssist = connectionAssist;
        this.settings = settings;
    }

    /**
     * Returns null when there is no parent fragment; a parent of any other type makes the cast
     * throw ClassCastException.
     */
    public ConnectContainerFragment getConnectContainer() {
        return (ConnectContainerFragment) getParentFragment();
    }
}
