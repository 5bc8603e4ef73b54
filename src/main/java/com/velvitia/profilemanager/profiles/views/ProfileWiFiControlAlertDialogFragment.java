/*
 * Shows a non-cancelable alert asking whether to manage Wi-Fi profiles after they were updated or
 * removed, and reports the choice to the hosting activity. The action type comes from the fragment
 * arguments in onCreate and picks the removal or update message in onCreateDialog, with separate
 * wording on Android 10 (Q) and later. Each button first stores the manage-later setting and then
 * calls the activity's listener with the action type and whether the user chose to manage. The
 * listener is set only between onAttach and onDetach.
 */
package com.velvitia.profilemanager.profiles.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.zaldalin.fac.LinkDialogFragment;
import com.zaldalin.fac.settings.SettingsManager;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.di.SettingsHolder;
import com.zaldalin.fac.di.UiFactories;
import com.shaw.wififinder.R;

import flavor.BuildFlavor;

import org.jetbrains.annotations.NotNull;

public class ProfileWiFiControlAlertDialogFragment extends LinkDialogFragment {

    protected ProfileWiFiControlAlertDialogFragment.OnManageWiFiControlListener listener;
    /**
     * 1 selects the removal message. 0, which is the default when no argument is given, and any
     * other value select the update message.
     */
    private int actionType = 0;
    /**
     * Holds the manage-later flag that both buttons write.
     */
    private final SettingsManager settings;

    public interface OnManageWiFiControlListener {

        void OnManageWiFiControl(int actionType, boolean isManaged);
    }

    @SuppressLint("ValidFragment")
    private ProfileWiFiControlAlertDialogFragment(BuildFlavor appFlavor, SettingsManager settings) {
        this.settings = settings;
    };

    /**
     * The no-argument constructor the framework uses when it recreates the fragment; it fetches
     * the default dependencies itself.
     */
    public ProfileWiFiControlAlertDialogFragment() {
        this(UiFactories.createDefaultUiFactory(), SettingsHolder.getSettings());
    }

    /**
     * Clears the manage-later flag before notifying, so the setting is already updated when the
     * listener runs.
     */
    private void onManageClicked(DialogInterface dialog, int button) {

        settings.setManageWiFiLater(AppContext.getAppContext(),false);
        if (listener != null) {
            listener.OnManageWiFiControl(actionType, true);
        }
    }

    private void onLaterClicked(DialogInterface dialog, int button) {

       settings.setManageWiFiLater(AppContext.getAppContext(),true);
       if (listener != null) {
           listener.OnManageWiFiControl(actionType, false);
        }
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);

        try {
            // The cast ties the fragment to its host: an activity that does not implement the
            // listener fails at attach with a message naming it.
            listener = (ProfileWiFiControlAlertDialogFragment.OnManageWiFiControlListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnManageWiFiControlListener");
        }
    }



    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        Bundle args = getArguments();
        if (args != null) {
            // The key must match the one the caller puts in the arguments; a missing key gives 0,
            // which is the update case.
            actionType = args.getInt("wifi_control_action_key", 0);
        }
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View container = getActivity().getLayoutInflater().inflate(R.layout.wifi_control_alert_layout, null);

        Spanned wifiUpdatedMessage;
        if (actionType == 1) {
            // removed managed WiFi
            wifiUpdatedMessage = StringUtils.fromHtml(getResources().getString(R.string.wifi_control_remove_message_p));
            // The Q check only swaps the message: the pre-Q text is read first and then replaced.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                wifiUpdatedMessage = StringUtils.fromHtml(getResources().getString(R.string.wifi_control_remove_message_q));
            }
        } else {
            // updated managed WiFi
            wifiUpdatedMessage = StringUtils.fromHtml(getResources().getString(R.string.wifi_control_update_message_p));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                wifiUpdatedMessage = StringUtils.fromHtml(getResources().getString(R.string.wifi_control_update_message_q));
            }
        }

        final TextView msgDetail = container.findViewById(R.id.wifi_control_detail);
        // setLinkedText comes from LinkDialogFragment and receives styled text parsed from the
        // HTML string.
        setLinkedText(msgDetail, wifiUpdatedMessage);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.manage_wifi_profiles_title)
                .setView(container)
                .setPositiveButton(R.string.profile_manage, (dialog, button) -> onManageClicked(dialog, button))
                .setNegativeButton(R.string.profile_later, (dialog, button) -> onLaterClicked(dialog, button));


        AlertDialog dialog = builder.create();
        // Both calls are needed. The first stops outside taps from closing the dialog, and
        // setCancelable on the fragment also blocks the back button, so the user must pick one of
        // the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping the listener on detach works with the null checks in the button handlers, so a
        // late click does not call a detached activity.
        listener = null;
    }
}
