/*
 * Decides when to show a rate prompt from two values kept in the private "belnebex" preferences:
 * the launch count and the time of the first counted launch. countLaunch must run on each launch
 * for checkAndShowPrompt to ever pass, and a "not_show_again" flag stops both. The dialog's
 * buttons write back to the same preferences, so their effect holds across restarts.
 */
package belnebex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.zaldalin.fac.utils.update.UpdateChecker;
import com.shaw.wififinder.R;

/**
 * "Rate this app" prompt: countLaunch counts app launches, and checkAndShowPrompt shows the
 * prompt once at least minLaunches launches and minDays days since the first launch have passed.
 * Rating or declining stops it for good; "not now" starts the count again.
 */
public class BaseBelneBex {

    private static final String LAUNCH_COUNT_KEY = "launch_count";

    protected final SharedPreferences preferences;
    protected String positiveText;
    protected String neutralText;
    protected String negativeText;
    protected AlertDialog dialog;
    protected int minDays;

    private final Context context;
    private final int minLaunches;

    public BaseBelneBex(Context context, int minDays, int minLaunches) {
        this.context = context;
        this.minDays = minDays;
        this.minLaunches = minLaunches;
        this.preferences = context.getSharedPreferences("belnebex", Context.MODE_PRIVATE);
    }

    protected void resetEventCount() {
        preferences.edit().putInt(LAUNCH_COUNT_KEY, 0).apply();
    }

    public void countLaunch() {
        if (preferences.getBoolean("not_show_again", false)) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        // -1 marks that no launch was recorded yet, so the first launch time is written once and
        // later launches never move it.
        if (preferences.getLong("first_launch", -1) == -1) {
            editor.putLong("first_launch", System.currentTimeMillis());
        }
        // The increment and the first-launch time go into one editor, so they are applied
        // together.
        editor.putInt(LAUNCH_COUNT_KEY, preferences.getInt(LAUNCH_COUNT_KEY, 0) + 1);
        editor.apply();
    }

    public void checkAndShowPrompt() {
        if (preferences.getBoolean("not_show_again", false)) {
            return;
        }

        // With no recorded first launch the current time is used, so the day check passes only
        // when minDays is zero.
        long firstLaunch = preferences.getLong("first_launch", System.currentTimeMillis());
        // 24L makes the product long, so large day counts don't overflow int. For minDays 3 the
        // wait is 3 × 86,400,000 = 259,200,000 ms after the first launch.
        if (preferences.getInt(LAUNCH_COUNT_KEY, 0) >= minLaunches
                && System.currentTimeMillis() >= firstLaunch + (minDays * 24L * 60 * 60 * 1000)) {
            // Skips a second dialog while one is already on screen.
            if (dialog == null || !dialog.isShowing()) {
                showPrompt();
            }
        }
    }

    /**
     * Shows the prompt with the standard button labels.
     */
    public void showPrompt() {
        positiveText = context.getString(R.string.rate_prompt_positive_rate_it_now);
        neutralText = context.getString(R.string.rate_prompt_neutral_not_now);
        negativeText = context.getString(R.string.rate_prompt_negative_text);
        showWithCustomButtons();
    }

    /**
     * Shows the prompt with the labels currently set in positiveText, neutralText and negativeText.
     */
    protected void showWithCustomButtons() {
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.rate_prompt_title_rate)
                .setMessage(R.string.rate_prompt_message)
                .setPositiveButton(positiveText, (d, which) -> {
                    preferences.edit().putBoolean("not_show_again", true).apply();
                    new UpdateChecker().checkForUpdate();
                })
                .setNeutralButton(neutralText, (d, which) -> resetEventCount())
                .setNegativeButton(negativeText, (d, which) ->
                        preferences.edit().putBoolean("not_show_again", true).apply())
                .create();
        dialog.show();
    }
}
