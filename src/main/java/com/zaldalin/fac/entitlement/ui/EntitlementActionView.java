/*
 * A horizontal row for one entitlement action. It inflates its row layout into itself, shows the
 * action's localised name, and then switches between a progress bar and a brand-tinted status icon
 * as setState is called with working, done or failed.
 */
package com.zaldalin.fac.entitlement.ui;

import android.content.Context;
import androidx.annotation.DrawableRes;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldalin.fac.entitlement.EntitlementActionState;
import com.zaldalin.fac.entitlement.actions.EntitlementAction;
import com.shaw.wififinder.R;

public class EntitlementActionView extends LinearLayout {

    private final ViewGroup mContainer;
    private final TextView mName;
    private final ProgressBar mProgress;
    private final ImageView mStatus;

    /**
     * The inflated layout's first child must be a ViewGroup holding the name, progress and state
     * views. All three lookups go through it, so a layout with a different root shape fails here
     * with a cast or null error.
     */
    public EntitlementActionView(Context context, EntitlementAction action) {
        super(context);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(R.layout.entitlement_action_row, this, true);
        mContainer = (ViewGroup) getChildAt(0);
        mName = (TextView) mContainer.findViewById(R.id.entitlement_name);
        mProgress = (ProgressBar) mContainer.findViewById(R.id.entitlement_progress);
        mStatus = (ImageView) mContainer.findViewById(R.id.entitlement_state);
        mName.setText(action.getLocalisedName());
    }

    public ProgressBar getProgress() {
        return mProgress;
    }

    public ImageView getStatus() {
        return mStatus;
    }

    /**
     * The progress bar is hidden with alpha rather than visibility, so it keeps its place in the
     * row. In the working state the status icon is only made invisible, so its old drawable stays
     * set. Any other enum value changes nothing.
     */
    public void setState(EntitlementActionState state) {
        switch (state) {
            case working:
                mProgress.setAlpha(1f);
                mStatus.setVisibility(View.INVISIBLE);
                break;
            case done:
                setIcon(R.drawable.entitlement_action_done);
                mProgress.setAlpha(0f);
                mStatus.setVisibility(View.VISIBLE);
                break;
            case failed:
                setIcon(R.drawable.entitlement_action_failed);
                mProgress.setAlpha(0f);
                mStatus.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * VectorDrawableCompat.create is called without a theme, and a null result leaves the current
     * icon in place. Otherwise the vector is tinted with the brand colour before it is shown.
     */
    private void setIcon(@DrawableRes int icon) {
        VectorDrawableCompat vector = VectorDrawableCompat.create(getResources(), icon, null);
        if (vector != null) {
            DrawableCompat.setTint(vector, ContextCompat.getColor(getContext(), R.color.brand_color));
            mStatus.setImageDrawable(vector);
        }
    }
}
