/*
 * Provides the base for street view screens. On creation it reads the hotspot currently selected
 * in the shared finder state and builds a listener that finishes the activity. Subclasses call
 * showErrorSnackbar to show an error that stays up until its close action, which runs that
 * listener. Subclasses must call super.onCreate before using hotspot or showing the snackbar,
 * because both fields are set there.
 */
package com.zaldalin.fac.finder.streetview;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zaldalin.fac.BaseTargetActivity;
import com.zaldalin.fac.finder.HotspotFinderState;
import com.zaldalin.fac.di.AppContext;
import com.google.android.material.snackbar.Snackbar;
import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;

public abstract class BaseStreetViewActivity extends BaseTargetActivity {

    HSFHotspot hotspot;
    View.OnClickListener closeListener;

    /**
     * The subclass layout must contain a CoordinatorLayout with id streetview_container. An
     * indefinite snackbar stays until it is dismissed or its close action finishes the activity.
     */
    protected void showErrorSnackbar() {
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.streetview_container);
        final Snackbar snackbar = Snackbar.make(coordinatorLayout, getResources()
                        .getString(R.string.streetview_error), Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(androidx.core.content.ContextCompat.getColor(AppContext.getAppContext(), R.color.white));
        snackbar.setAction(getResources().getString(R.string.streetview_close),
                closeListener);
        snackbar.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The hotspot is read once at creation, so later changes to the shared state do not reach
        // this screen.
        hotspot = HotspotFinderState.getInstance().getMapHotspot();
        closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
    }
}
