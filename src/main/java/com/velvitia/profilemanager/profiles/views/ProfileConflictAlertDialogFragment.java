/*
 * Shows a dialog that cannot be dismissed by cancelling; it names a conflicting profile, has
 * linked text, and reports a Manage or Later choice to the host activity. The profile name arrives
 * in the arguments, is read in onCreate, and is formatted into two HTML strings when
 * onCreateDialog builds the view.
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

import com.zaldalin.fac.LinkDialogFragment;
import com.zaldalin.fac.di.UiFactories;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.shaw.wififinder.R;
import flavor.BuildFlavor;

import org.jetbrains.annotations.NotNull;

public class ProfileConflictAlertDialogFragment extends LinkDialogFragment {
    /**
     * Set from the host context in onAttach and cleared in onDetach, so a button press after
     * detach does nothing.
     */
    protected ProfileConflictAlertDialogFragment.ManageProfilesListener listener;
    private String conflictingProfile;

    public interface ManageProfilesListener {
        void OnManageProfiles(boolean yes);
    }

    /**
     * No-argument constructor used when the fragment is created or recreated; it delegates with
     * the default UI factory.
     */
    public ProfileConflictAlertDialogFragment() {
        this(UiFactories.createDefaultUiFactory());
    }

    @SuppressLint("ValidFragment")
    private ProfileConflictAlertDialogFragment(BuildFlavor flavor) {

    }

    private void onManageClicked(DialogInterface dialogInterface, int index) {
        if (listener != null) {
            listener.OnManageProfiles(true);
        }
    }

    private void onLaterClicked(DialogInterface dialogInterface, int index) {
        if (listener != null) {
            listener.OnManageProfiles(false);
        }
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);

        // The host must implement ManageProfilesListener; otherwise attaching fails with a
        // ClassCastException that names the context.
        try {
            listener = (ProfileConflictAlertDialogFragment.ManageProfilesListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnManageProfilesListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Missing arguments are only logged, and the profile name stays null when the strings are
        // formatted.
        if (args != null) {
            conflictingProfile = args.getString("arg_conflicting_profile");
        } else {
            Timber.e("Expects arguments for constructing the dialog");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both texts are formatted with the profile name, converted from HTML and set through
        // setLinkedText from the base class.
        Context inflationContext = getContext();

        LayoutInflater inflater = LayoutInflater.from(inflationContext);
        View dialogView = inflater.inflate(R.layout.profile_conflict_alert_layout, null);

        TextView removalInstructions = (TextView)dialogView.findViewById(R.id.conflict_removal);
        setLinkedText(removalInstructions, StringUtils.fromHtml(getString(R.string.removal_instruction, conflictingProfile)));

        TextView summary = (TextView)dialogView.findViewById(R.id.conflict_summary);
        setLinkedText(summary, StringUtils.fromHtml(getString(R.string.profile_conflict, conflictingProfile)));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.manage_wifi_profiles_title)
                .setView(dialogView)
                .setPositiveButton(R.string.profile_manage, this::onManageClicked)
                .setNegativeButton(R.string.profile_later, this::onLaterClicked);

        Dialog dialog = builder.create();
        // Both the dialog and the fragment are made non-cancelable, so only the two buttons close
        // it and each close goes through a listener callback.
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
