/*
 * Shows a signal-strength icon. setSignalLevel picks one of five drawables by level, and
 * showSignalOff shows a separate off icon. The four constructors pass straight through to
 * ImageView.
 */
package com.zaldalin.fac.connect.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.shaw.wififinder.R;

public class SignalImageView extends ImageView {

    public SignalImageView(final Context context) {
        super(context);
    }

    public SignalImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SignalImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The four-argument ImageView constructor exists only from Lollipop onward, hence the target
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SignalImageView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int
            defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void showSignalOff() {
        setImageResource(R.drawable.lcc_icon_ssid_off);
    }

    /**
     * Levels 1 to 4 each map to their own icon. Zero, negatives and anything above 4 fall to the
     * default branch and show the level-0 icon, so 5 shows the same image as 0.
     */
    public void setSignalLevel(final int level) {
        final int imageResId;
        switch (level) {
            case 1:
                imageResId = R.drawable.lcc_icon_ssid_1;
                break;
            case 2:
                imageResId = R.drawable.lcc_icon_ssid_2;
                break;
            case 3:
                imageResId = R.drawable.lcc_icon_ssid_3;
                break;
            case 4:
                imageResId = R.drawable.lcc_icon_ssid_4;
                break;
            default:
                // Unknown or no signal.
                setImageResource(R.drawable.lcc_icon_ssid_0);
                return;
        }
        setImageResource(imageResId);
    }
}
