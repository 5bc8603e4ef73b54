/*
 * Opens one FAQ entry from a question and answer resource id pair. It shows a dialog fragment on
 * large screens and starts FAQActivity otherwise. A static flag is set on the first launch, and
 * later calls do nothing until setShowing(false) clears it. Both paths send the ids under the same
 * two bundle keys.
 */
package com.zaldalin.fac.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.zaldalin.fac.help.views.FAQFragment;
import com.zaldalin.fac.utils.device.ScreenUtils;

public class FaqLauncher {
    private static boolean showing;

    public static void show(int questionResId, int answerResId, FragmentManager fm,
                            Activity activity, boolean removeCurrentDialog) {
        if (!showing) {
            showing = true;
            final Bundle faqBundle = new Bundle();
            faqBundle.putInt("faqQuestionTag", questionResId);
            faqBundle.putInt("faqAnswerTag", answerResId);

            // Show the FAQ as a dialog on large screens, otherwise start FAQActivity
            if (ScreenUtils.isLargeScreen()) {
                FAQFragment stf = new FAQFragment();
                stf.setArguments(faqBundle);
                stf.show(fm, "FAQFragment");
                // removeCurrentDialog has an effect only in the dialog case, where it marks the
                // fragment to be retained across configuration changes.
                if (removeCurrentDialog)
                    stf.setRetainInstance(true);
            } else {
                Intent intent = new Intent(activity, FAQActivity.class);
                intent.putExtra("Bundle", faqBundle);
                activity.startActivity(intent);
            }
        }
    }

    public static void setShowing(boolean show) {
        showing = show;
    }
}
