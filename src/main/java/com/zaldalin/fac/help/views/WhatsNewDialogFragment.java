package com.zaldalin.fac.help.views;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldalin.fac.BaseDialogFragment;
import com.zaldalin.fac.settings.ApplicationFlags;
import com.shaw.wififinder.R;

/**
 * Lists the features added since the version the user last saw. Each entry of feature_versions is
 * an array of [version code, title, description, icon]; entries with a version code at least the
 * stored one are shown, as SideMenuContainerActivity decides when to show this dialog.
 */
public class WhatsNewDialogFragment extends BaseDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.whats_new_layout, container, false);

        TextView title = rootView.findViewById(R.id.title_text);
        title.setText(R.string.whats_new_title);

        LinearLayout list = rootView.findViewById(R.id.whats_new_list);
        int previousVersionCode = ApplicationFlags.getVersionCode(requireContext());

        TypedArray versions = getResources().obtainTypedArray(R.array.feature_versions);
        for (int i = 0; i < versions.length(); i++) {
            // Each feature_versions entry refers to another typed array; peekValue gives its
            // resource id without resolving it.
            TypedArray feature = getResources().obtainTypedArray(versions.peekValue(i).resourceId);
            // An entry with no version code reads as -1. If the stored code is 40, entries for 40
            // and above are listed.
            if (feature.getInt(0, -1) >= previousVersionCode) {
                View row = inflater.inflate(R.layout.whats_new_row, list, false);
                ((TextView) row.findViewById(R.id.title)).setText(feature.getString(1));
                ((TextView) row.findViewById(R.id.description)).setText(feature.getString(2));
                ((ImageView) row.findViewById(R.id.icon)).setImageResource(feature.getResourceId(3, 0));
                list.addView(row);
            }
            // Each TypedArray has to be recycled once read, the inner ones inside the loop and the
            // outer one after it.
            feature.recycle();
        }
        versions.recycle();

        rootView.findViewById(R.id.whats_new_get_started).setOnClickListener(v -> dismiss());

        return rootView;
    }
}
