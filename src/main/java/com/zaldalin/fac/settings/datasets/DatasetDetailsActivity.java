/*
 * Opens a popup screen whose body is a dataset details fragment, and hands that fragment the
 * bundle the launching intent carried.
 */
package com.zaldalin.fac.settings.datasets;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zaldalin.fac.BasePopupActivity;
import com.zaldalin.fac.settings.datasets.views.DatasetDetailsFragment;
import com.shaw.wififinder.R;

public class DatasetDetailsActivity extends BasePopupActivity {

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        DatasetDetailsFragment fragment = new DatasetDetailsFragment();
        // The fragment builds its toolbar title and its detail rows from these arguments, so the
        // launcher supplies them under the "Bundle" extra.
        fragment.setArguments(getIntent().getBundleExtra("Bundle"));
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        ft.commit();
    }

}
