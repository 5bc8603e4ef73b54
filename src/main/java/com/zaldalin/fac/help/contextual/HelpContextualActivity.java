/*
 * Hosts contextual help as a full screen. After the base activity is created, it shows the help
 * layout and fills the help frame with the fragment returned by createContextualHelp on the
 * inherited mTargetBehaviour.
 */
package com.zaldalin.fac.help.contextual;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.zaldalin.fac.BaseTargetActivity;
import com.shaw.wififinder.R;

public class HelpContextualActivity extends BaseTargetActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_contextual_activity_layout);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.help_frame, mTargetBehaviour.createContextualHelp());
        transaction.commit();
    }
}
