/*
 * Displays caller-supplied text. The Intent's EXTRA_BUNDLE bundle gives an optional window title
 * under titleKey, and the same bundle is passed unchanged as the TextViewerFragment's arguments
 * inside the placeholder layout.
 */
package com.zaldalin.fac.about;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zaldalin.fac.BaseTargetActivity;
import com.zaldalin.fac.about.views.TextViewerFragment;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.shaw.wififinder.R;

public class TextViewerActivity extends BaseTargetActivity {

    /**
     * Intent extra key for the Bundle. onCreate reads the bundle directly, so callers must supply
     * this extra.
     */
    public static String EXTRA_BUNDLE = "bundle";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.placeholder_activity);

        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra(EXTRA_BUNDLE);

        String title = bundle.getString("titleKey", null);

        // A blank or missing title keeps the activity's default title.
        if (!StringUtils.isBlank(title)) {
            setTitle(title);
        }

        Fragment frag = new TextViewerFragment();
        frag.setArguments(bundle);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, frag);
        ft.commit();
    }
}
