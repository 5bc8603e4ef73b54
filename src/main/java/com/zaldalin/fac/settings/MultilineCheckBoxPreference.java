/*
 * A checkbox preference whose row text can wrap. After the framework binds the row, the code walks
 * the whole view tree and turns off single-line mode and ellipsizing on every TextView it finds.
 */
package com.zaldalin.fac.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

public class MultilineCheckBoxPreference extends CheckBoxPreference
{
    public MultilineCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Recursive depth-first walk. Containers are checked first, and TextView instances, including
     * its subclasses, are changed.
     */
    private void makeTextMultiline(View view)
    {
        if (view instanceof ViewGroup)
        {
            ViewGroup parent = (ViewGroup) view;
            for (int i = 0; i < parent.getChildCount(); ++i)
            {
                makeTextMultiline(parent.getChildAt(i));
            }
        }
        else if (view instanceof TextView)
        {
            TextView text = (TextView) view;
            text.setSingleLine(false);
            text.setEllipsize(null);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The super call comes first so that the framework's own binding runs before these text
        // settings override it on each bind.
        super.onBindViewHolder(holder);

        View view = holder.itemView;

        makeTextMultiline(view);
    }
}
