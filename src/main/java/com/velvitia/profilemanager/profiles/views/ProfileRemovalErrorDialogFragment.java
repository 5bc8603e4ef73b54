/*
 * Shows a dialog saying that a named profile could not be removed and passes the user's Manage or
 * Cancel choice to the host activity through RemovalErrorListener. The name comes from the
 * arguments read in onCreate and is formatted into an HTML string when the dialog is built. Unlike
 * the conflict dialog this one stays cancelable, so it can close without either callback running.
 */
package com.velvitia.profilemanager.profiles.views;

import timber.log.Timber;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zaldalin.fac.di.UiFactories;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.shaw.wififinder.R;
import flavor.BuildFlavor;

import org.jetbrains.annotations.NotNull;

public class ProfileRemovalErrorDialogFragment extends DialogFragment {
    /**
     * Held only between onAttach and onDetach; button presses while detached are dropped.
     */
    protected ProfileRemovalErrorDialogFragment.RemovalErrorListener listener;

    private String errorProfile;

    public interface RemovalErrorListener {
        void OnManageProfileRemoval(boolean yes);
    }

    /**
     * No-argument constructor used when the fragment is created or recreated; it delegates with
     * the default UI factory.
     */
    public ProfileRemovalErrorDialogFragment() {
        this(UiFactories.createDefaultUiFactory());
    }

    @SuppressLint("ValidFragment")
    private ProfileRemovalErrorDialogFragment(BuildFlavor flavor) {

    }

    private void onManageClicked(DialogInterface dialogInterface, int index) {
        if (listener != null) {
            listener.OnManageProfileRemoval(true);
        }
    }

    private void onCancelClicked(DialogInterface dialogInterface, int index) {
        if (listener != null) {
            listener.OnManageProfileRemoval(false);
        }
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);

        // Attaching to a host that does not implement RemovalErrorListener fails with a
        // ClassCastException that names the host.
        try {
            listener = (ProfileRemovalErrorDialogFragment.RemovalErrorListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnManageProfileRemovalListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Missing arguments are only logged, and the profile name then stays null when the message
        // is formatted.
        if (args != null) {
            errorProfile = args.getString("arg_error_profile");
        } else {
            Timber.e("Expects arguments for constructing the dialog");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the activity's inflater, so the fragment must be attached when the dialog is
        // created.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.profile_removal_error_layout, null);

        TextView removalInstructions = (TextView)dialogView.findViewById(R.id.error_description);
        removalInstructions.setText(StringUtils.fromHtml(getString(R.string.profile_removal_error, errorProfile)));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.manage_wifi_profiles_title)
                .setView(dialogView)
                .setPositiveButton(R.string.profile_manage, this::onManageClicked)
                .setNegativeButton(R.string.cancel_button, this::onCancelClicked);

        Dialog dialog = builder.create();
        return dialog;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
