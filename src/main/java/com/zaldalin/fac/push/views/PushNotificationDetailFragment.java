/*
 * Shows one stored push notification in a dialog fragment. The notification arrives as a
 * Parcelable argument, and onCreateView fills the toolbar, title, formatted timestamp, message
 * text and an optional action button from it. The back arrow finishes the host activity with
 * RESULT_CANCELED and the delete menu item finishes it with RESULT_FIRST_USER, so the host can
 * tell a plain close from a delete request. A tap on the action button goes to the host through
 * NotificationActionListener when the attached context implements it, and the screen is reported
 * to the analytics tracker on every resume.
 */
package com.zaldalin.fac.push.views;

import timber.log.Timber;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zaldalin.fac.BaseDialogFragment;
import com.zaldalin.fac.push.models.StoredNotification;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.zaldalin.fac.di.UiFactories;
import com.shaw.wififinder.R;

import flavor.BuildFlavor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PushNotificationDetailFragment extends BaseDialogFragment {

    // Constants
    public static String NOTIFICATION_KEY_ARG = "pushNotificationKey";

    /**
     * Read from the arguments in onCreate. onCreateView reads its fields directly, so the argument
     * must be set before the view is created.
     */
    private StoredNotification notification;
    /**
     * Holds the attached context when it implements NotificationActionListener, otherwise null. It
     * is cleared in onDetach so no callback reaches a detached host.
     */
    private NotificationActionListener actionListener;

    /**
     * Used only for the analytics tracker in onResume.
     */
    private final BuildFlavor tracker;

    /**
     * The framework uses this constructor to recreate the fragment; it takes the flavor from the
     * default factory.
     */
    public PushNotificationDetailFragment() {
        this(UiFactories.createDefaultUiFactory());
    }

    @SuppressLint("ValidFragment")
    public PushNotificationDetailFragment(BuildFlavor tracker) {
        this.tracker = tracker;
    }

    private void closeDetail(View view) {
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
    }

    /**
     * Only the delete item is handled; any other id returns false, leaving the item unhandled by
     * this listener.
     */
    private boolean onMenuItemSelected(MenuItem menuItem) {
        boolean handled = false;

        switch (menuItem.getItemId()) {
            case R.id.menu_delete:
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_FIRST_USER);
                    getActivity().finish();
                }
                handled = true;
                break;
        }

        return handled;
    }

    private void onActionButtonClicked(View view) {
        if (actionListener != null) {
            // Passes the notification's productId.
            actionListener.onActionRequested(notification.productId);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // If the host does not implement the interface, actionListener stays null and
            // action-button taps do nothing.
            actionListener = (NotificationActionListener) context;
        } catch (ClassCastException e) {
            Timber.e("Notification action callback not implemented");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            notification = args.getParcelable(NOTIFICATION_KEY_ARG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not resolved against a
        // container.
        View rootView = inflater.inflate(R.layout.notification_detail_layout, null);

        final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.notifications_context_menu);
        toolbar.setTitle(R.string.notification_detail_activity_title);
        toolbar.setNavigationIcon(R.drawable.ab_back_arrow);
        toolbar.setNavigationContentDescription(R.string.back_button);
        toolbar.setNavigationOnClickListener(view -> closeDetail(view));
        toolbar.setOnMenuItemClickListener(menuItem -> onMenuItemSelected(menuItem));

        TextView titleLabel = rootView.findViewById(R.id.message_title);
        if (!StringUtils.isBlank(notification.title)) {
            titleLabel.setText(notification.title);
        }

        // The stored millisecond timestamp is shown as a medium date with a short time in the
        // device's default locale.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(notification.timestamp);
        DateFormat format = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        String timestamp = format.format(calendar.getTime());

        TextView timestampLabel = rootView.findViewById(R.id.message_timestamp);
        timestampLabel.setText(timestamp);

        TextView messageView = rootView.findViewById(R.id.message);
        // fullMessage takes precedence and body is used only when fullMessage is blank; if both
        // are blank, the view keeps its layout text.
        if (!StringUtils.isBlank(notification.fullMessage)) {
            messageView.setText(notification.fullMessage);
        } else if (!StringUtils.isBlank(notification.body)) {
            messageView.setText(notification.body);
        }

        Button actionButton = rootView.findViewById(R.id.action_button);
        // The button is hidden when no caption was stored, so a notification without an action
        // never gets a click listener.
        if (StringUtils.isBlank(notification.actionButtonTitle)) {
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setText(notification.actionButtonTitle);
            actionButton.setOnClickListener(view -> onActionButtonClicked(view));
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        actionListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        tracker.getAnalyticsTracker().trackScreen("Push Notification Message");
    }

    /**
     * Interface for notifying parent components of notification actions.
     */
    public interface NotificationActionListener {
        /**
         * Receives the productId of the shown notification, which is 0 when the push carried none.
         */
        public void onActionRequested(int productId);
    }
}
