/*
 * Shows an alert with an optional title and a message taken from the "titleKey" and "textKey"
 * arguments, with one button that opens this app's details page in system settings and another
 * that only closes the dialog.
 */
package com.zaldalin.fac.permissions.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.shaw.wififinder.R;

public class SuppressedPermissionDialogFragment extends DialogFragment {

    private String  title;
    private String  text;
    
    public  SuppressedPermissionDialogFragment () {
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments() is used without a null check, so the fragment has to be created with an
        // arguments bundle; a missing key leaves the field null.
        title = bundle.getString("titleKey");
        text = bundle.getString("textKey");
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Without a title the dialog shows only the message.
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(text)
               .setPositiveButton(R.string.permissions_settings, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       // Guards against a click after detach, when getActivity() would be null.
                       if (isAdded()) {
                           Intent i = new Intent();
                           i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                           i.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                           // Started from the activity, so the result for request code 8524 goes
                           // to the activity's onActivityResult rather than this fragment's.
                           getActivity().startActivityForResult(i, 8524);
                       }
                   }
               })
               .setNegativeButton(R.string.permissions_not_now, null);
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
