package com.zaldalin.fac.about;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.zaldalin.fac.BaseTargetActivity;
import com.zaldalin.fac.about.views.CopyrightsFragment;
import com.shaw.wififinder.R;

public class CopyrightsActivity extends BaseTargetActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.placeholder_activity);

        CopyrightsFragment frag = new CopyrightsFragment();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace leaves only this fragment in the container.
        ft.replace(R.id.fragment_container, frag);
        ft.commit();
    }
}
