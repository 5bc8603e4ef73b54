/*
 * Permissions dialog with a single continue button that calls back to the host activity, which
 * must implement OnGrantPermissionsListener or attaching fails with a ClassCastException. The
 * analytics dependency comes from the constructor, defaulting to the UiFactories default factory,
 * and records a screen view on each resume. Window animation and outside-touch behaviour are
 * adjusted when isXlarge() is true.
 */
package com.zaldalin.fac.permissions.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldalin.fac.BaseDialogFragment;
import com.zaldalin.fac.di.UiFactories;
import com.shaw.wififinder.R;

import flavor.BuildFlavor;

public class CriticalPermissionsDialogFragment extends BaseDialogFragment {

    public interface OnGrantPermissionsListener {
        public void onGrantPermissions();
    }
    
    protected BuildFlavor analytics;

    protected OnGrantPermissionsListener    listener;
    
    /**
     * No-argument constructor for when the framework recreates the fragment; it supplies the
     * default factory as the analytics source.
     */
    public CriticalPermissionsDialogFragment () {
        this(UiFactories.createDefaultUiFactory());
    }
    
    @SuppressLint("ValidFragment")
    public CriticalPermissionsDialogFragment(BuildFlavor analyticsFramework) {
        this.analytics = analyticsFramework;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog() is null when the fragment isn't shown as a dialog, and the window may be
        // absent, so both are checked before setting the fade animation.
        if (isXlarge() && getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.FadeInDialogAnimation;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (OnGrantPermissionsListener) context;
        } catch (ClassCastException e) {
            // Rethrown with the host named, so a missing interface fails at attach time instead of
            // leaving the button without a target.
            throw new ClassCastException(context.toString() + " must implement OnGrantPermissionsListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.critical_permissions_layout, null);

        TextView continueButton = (TextView)layout.findViewById(R.id.critical_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // listener is nulled in onDetach, so a click after detach does nothing.
                if (listener != null) {
                    listener.onGrantPermissions();
                }
            }
        });
        return layout;
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        analytics.getAnalyticsTracker().trackScreen("Critical Permissions");
    }

    @Override
    protected void setWindowSize() {
        super.setWindowSize();
        // setCancelable(false) applies on every size; when isXlarge() is true, outside-touch
        // cancel is also turned off explicitly on the dialog.
        setCancelable(false);
        if (isXlarge()) {
            getDialog().setCanceledOnTouchOutside(false);
        }
    }
}
