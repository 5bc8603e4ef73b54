package com.zaldalin.fac.utils.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

/**
 * A custom preference implementation that is capable of changing the look of the text elements
 * to grey
 */
public class GreyedOutPreference extends Preference {

    /**
     * Starts false, and nothing shown sets it, so views are greyed only while the preference is
     * disabled.
     */
    private boolean greyedOut = false;

    public GreyedOutPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Walks the whole view tree depth first; only TextViews change colour, and an enabled pass
     * leaves colours as they were rather than restoring them.
     */
    private void greyOutViews(View viewTree, boolean enabled) {
        // If not enabled, change text elements to grey colour
        if (!enabled && viewTree instanceof TextView) {
            TextView textView = (TextView) viewTree;
            textView.setTextColor(Color.LTGRAY);
        }

        if (viewTree instanceof ViewGroup) {
            ViewGroup parentView = (ViewGroup) viewTree;
            for (int index = 0; index < parentView.getChildCount(); index++) {
                greyOutViews(parentView.getChildAt(index), enabled);
            }
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Determine if view needs to be greyed out.
        // elements are only left unchanged when isEnabled() is true and the greyedOut flag is false
        boolean enabled = isEnabled() && !greyedOut;

        // Enable/Disable elements accordingly
        View rootView = holder.itemView;
        // Runs after the base bind so the grey colour is applied on top of whatever the base class
        // set.
        greyOutViews(rootView, enabled);
    }
}
