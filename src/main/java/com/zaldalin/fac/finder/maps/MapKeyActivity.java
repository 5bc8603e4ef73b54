/*
 * Popup screen that adds a MapKeyFragment to its container on first creation.
 */
package com.zaldalin.fac.finder.maps;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.zaldalin.fac.BasePopupActivity;
import com.zaldalin.fac.finder.maps.views.MapKeyFragment;
import com.shaw.wififinder.R;

/**
 * Popup host for the {@link MapKeyFragment} on phones.
 */
public class MapKeyActivity extends BasePopupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skipped after recreation, because the fragment manager restores the existing fragment
        // and adding another would duplicate it.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, new MapKeyFragment(), "MapKeyFragment");
            transaction.commit();
        }
    }
}
