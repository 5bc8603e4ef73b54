/*
 * Dialog or screen that edits the stored AR range with a stepped seek bar and toggles the radar
 * map with a switch. Each change is written to ARSettings right away, and Done closes whichever
 * host is showing the fragment.
 */
package com.zaldalin.fac.finder.augmentedreality.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaldalin.fac.BaseDialogFragment;
import com.zaldalin.fac.finder.augmentedreality.ARSettings;
import com.shaw.wififinder.R;

/**
 * Edits the AR settings: the range within which hotspots are shown, and whether the radar map
 * is shown.
 */
public class ARSettingsFragment extends BaseDialogFragment {
    private static final int MIN_RANGE = 100;
    private static final int RANGE_STEP = 50;
    private static final int MAX_RANGE = 1500;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ar_settings_fragment_layout, container, false);

        final TextView rangeText = view.findViewById(R.id.ar_range_value);
        SeekBar rangeBar = view.findViewById(R.id.ar_range_seekbar);
        // The bar counts steps rather than range values: (1500-100)/50 = 28 steps.
        rangeBar.setMax((MAX_RANGE - MIN_RANGE) / RANGE_STEP);
        // The stored range is clamped to 100..1500 so that the bar position stays within its
        // steps.
        int range = Math.max(MIN_RANGE, Math.min(MAX_RANGE, ARSettings.getRange(getActivity())));
        // A value between steps is rounded down: a stored 375 gives (375-100)/50 = 5, while the
        // label still shows 375.
        rangeBar.setProgress((range - MIN_RANGE) / RANGE_STEP);
        rangeText.setText(getString(R.string.ar_settings_range_value, range));
        rangeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse mapping of the line above: progress 5 gives 100+5*50 = 350.
                int newRange = MIN_RANGE + progress * RANGE_STEP;
                rangeText.setText(getString(R.string.ar_settings_range_value, newRange));
                // Only changes made by the user are saved.
                if (fromUser) ARSettings.setRange(getActivity(), newRange);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        CompoundButton radarSwitch = view.findViewById(R.id.ar_radar_switch);
        radarSwitch.setChecked(ARSettings.isRadarShown(getActivity()));
        // Each toggle is saved immediately; there is no cancel.
        radarSwitch.setOnCheckedChangeListener((button, checked) -> ARSettings.setRadarShown(getActivity(), checked));

        view.findViewById(R.id.done_button).setOnClickListener(v -> close());
        return view;
    }

    private void close() {
        // When shown as a dialog the fragment dismisses itself; otherwise it finishes the hosting
        // activity.
        if (getShowsDialog() && getDialog() != null) {
            dismiss();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
