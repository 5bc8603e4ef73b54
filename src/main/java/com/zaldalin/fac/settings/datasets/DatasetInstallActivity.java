/*
 * Shows the download-all dataset management fragment inside a placeholder layout, and reports an
 * "Install Datasets" screen view to analytics on each resume.
 */
package com.zaldalin.fac.settings.datasets;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zaldalin.fac.BaseTargetActivity;
import com.zaldalin.fac.settings.datasets.views.DownloadAllDatasetManagementFragment;
import com.shaw.wififinder.R;

public class DatasetInstallActivity extends BaseTargetActivity {

    private DownloadAllDatasetManagementFragment installFragment;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout is set before the transaction because it supplies the fragment_container that
        // the fragment is placed into.
        setContentView(R.layout.placeholder_activity);

        installFragment = new DownloadAllDatasetManagementFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, installFragment);
        ft.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracking on resume rather than on create makes each return to this screen count as
        // another view.
        mTargetBehaviour.getAnalyticsTracker().trackScreen("Install Datasets");
    }
}
