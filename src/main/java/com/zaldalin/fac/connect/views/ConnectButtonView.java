/*
 * A TextView used as the connect button, whose look follows the connection status. setState hides
 * it for a null or DISABLED status; otherwise it shows it, optionally sets its label, and picks
 * the connect or disconnect background and whether it can be tapped. The constructors mirror
 * TextView's so it can be inflated from layouts.
 */
package com.zaldalin.fac.connect.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaldalin.fac.connect.status.ConnectionStatus;
import com.shaw.wififinder.R;

public class ConnectButtonView extends TextView {
    public ConnectButtonView(Context context) {
        super(context);
    }

    public ConnectButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConnectButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * TextView's four-argument constructor exists only from Lollipop, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ConnectButtonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Passing -1 as resId keeps the current text.
     */
    public void setState(ConnectionStatus.Status status, int resId) {
        if (status == null || status.equals(ConnectionStatus.Status.DISABLED)) {
            // INVISIBLE rather than GONE keeps the button's space, so the surrounding layout does
            // not shift.
            setVisibility(View.INVISIBLE);
        } else {
            if (resId != -1) {
                setText(resId);
            }
            setVisibility(View.VISIBLE);

            // The in-between states are disabled so the button cannot be tapped mid-change. For
            // example, CONNECTING shows the connect background but disabled, while DISCONNECTED
            // shows the disconnect background and is enabled.
            switch (status) {
                case CONNECT:
                    setBackgroundResource(R.drawable.connect_button);
                    setEnabled(true);
                    break;

                case CONNECTING:
                    setBackgroundResource(R.drawable.connect_button);
                    setEnabled(false);
                    break;

                case DISCONNECTING:
                    setBackgroundResource(R.drawable.disconnect_button);
                    setEnabled(false);
                    break;

                case DISCONNECTED:
                    setBackgroundResource(R.drawable.disconnect_button);
                    setEnabled(true);
                    break;

                // Any other status only ensures the button is visible, keeping the background and
                // enabled state from the previous call.
                default:
                    setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
