/*
 * Counts tracked events in shared preferences and shows the base class's prompt once enough events
 * have been tracked and enough days have passed since the first one, then restarts the count.
 * trackEvent records the first-event time and the count, while show and showRateItNow display the
 * prompt at once, the latter with button labels read from string resources.
 */
package belnebex;

import android.app.AlertDialog;
import android.content.Context;

import com.shaw.wififinder.R;

public class BelneBexDialog extends BaseBelneBex {

    private int minEvents = 0;
    private String eventCountKey = "numberOfEvents";
    private Context context;

    public BelneBexDialog(Context context, int titleId, int messageId, int minEvents) {
        super(context, titleId, messageId);
        this.minEvents = minEvents;
        this.context = context;
    }

    @Override
    protected void resetEventCount() {
        preferences.edit()
                .putInt(eventCountKey, 0)
                .apply();
    }

    public void show() {
        showPrompt();
    }

    public void showRateItNow() {
        positiveText = context.getString(R.string.rate_prompt_positive_rate_it_now);
        neutralText = context.getString(R.string.rate_prompt_neutral_not_now);
        negativeText = context.getString(R.string.rate_prompt_negative_text);
        showWithCustomButtons();
    }

    public boolean isShowing() {
        // Reads the field once into a local so the null check and the isShowing call see the same
        // dialog.
        AlertDialog dialog = this.dialog;
        return dialog != null && dialog.isShowing();
    }

    public void trackEvent() {
        if (preferences.getBoolean("not_show_again", false)) {
            return;
        }

        // Get date of first launch
        long date_firstLaunch = preferences.getLong("first_launch", -1);
        if (date_firstLaunch == -1) {
            date_firstLaunch = System.currentTimeMillis();
            preferences.edit()
                .putLong("first_launch", date_firstLaunch)
                .apply();
        }

        // Increment launch counter
        int launch_count = preferences.getInt(eventCountKey, 0) + 1;
        preferences.edit()
                .putInt(eventCountKey, launch_count)
                .apply();

        // Wait at least n days before opening
        if (launch_count >= minEvents) {
            // Example with minEvents 3: the first two calls only store counts 1 and 2, and the
            // third passes the count check. If the day window has not yet passed, nothing is reset
            // and the count keeps growing. Once it has passed, the count returns to 0 even when a
            // dialog is already open and no new prompt is shown.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (minDays * 24 * 60 * 60 * 1000)) {
                if (!isShowing()) {
                    super.showPrompt();
                }
                // reset launch count
                preferences.edit()
                        .putInt(eventCountKey, 0)
                        .apply();
            }
        }
    }
}
