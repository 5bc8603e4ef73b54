/*
 * Opens the system dialer prefilled with a phone number, and shows a long toast from a string
 * resource instead when building or starting the intent throws.
 */
package com.zaldalin.fac.utils.dialer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zaldalin.fac.utils.ToastHelper;
import com.shaw.wififinder.R;

public class PhoneDialer {

    /**
     * Opens the Android built-in dialler with 'phoneNumber'
     */
    public static void dial(String phoneNumber, Context context) {
        try {
            StringBuilder phone = new StringBuilder();
            // Trimming drops surrounding whitespace, so " 555 " becomes "tel:555"; a null number
            // throws here and ends in the toast.
            phone.append("tel:").append(phoneNumber.trim());
            Intent dial = new Intent("android.intent.action.DIAL");
            // NEW_TASK lets the activity start from a context that is not an activity, such as the
            // application context.
            dial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dial.setData(Uri.parse(phone.toString()));
            context.startActivity(dial);
        } catch (Exception exception) {
            ToastHelper.getInstance().showFromResource(context, R.string.failure_to_share_telephone_number_, Toast.LENGTH_LONG);
        }
    }

}
