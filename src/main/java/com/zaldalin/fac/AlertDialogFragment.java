/*
 * Shows a simple OK alert whose title, message and finish-on-dismiss flag come from the fragment
 * arguments read in onCreate. Both an OK press and a cancel are reported to the hosting activity
 * through DismissListener. The host is captured in onAttach and released in onDetach, so callbacks
 * that fire after detaching skip the listener. When the flag is set and the fragment is still
 * added, either path also finishes the activity.
 */
package com.zaldalin.fac;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class AlertDialogFragment extends DialogFragment {

  public interface DismissListener {
    void onDismissed(DialogFragment dialog);
  }

  private String mTitle;
  private String mText;
  private boolean mFinishActivityOnDismiss;
  private DismissListener mListener;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    try {
      // The host context must implement DismissListener; otherwise the cast fails and is rethrown
      // with a message naming the context, so attaching to any other activity fails at once.
      mListener = (DismissListener) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString()
              + " must implement onDismissListener");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // getArguments() must not be null here, so the fragment has to be created with a Bundle. A
    // missing "titleKey" leaves mTitle null, which onCreateDialog treats as no title; a missing
    // flag defaults to false.
    Bundle bundle = getArguments();
    mTitle = bundle.getString("titleKey");
    mText = bundle.getString("textKey");
    mFinishActivityOnDismiss = bundle.getBoolean("finishActivityOnDismissKey", false);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    if (mTitle != null)
      builder.setTitle(mTitle);

    builder.setMessage(mText)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                if (mListener != null)
                  mListener.onDismissed(AlertDialogFragment.this);

                // isAdded() guards getActivity(), which returns null once the fragment is no
                // longer attached.
                if (mFinishActivityOnDismiss && isAdded()) {
                  AlertDialogFragment.this.getActivity().finish();
                }
              }
            });

    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
      public void onCancel(DialogInterface dialog) {
        if (mListener != null)
          mListener.onDismissed(AlertDialogFragment.this);

        if (mFinishActivityOnDismiss && isAdded()) {
          AlertDialogFragment.this.getActivity().finish();
        }
      }
    });

    return builder.create();
  }

  @Override
  public void onDetach() {
    super.onDetach();

    mListener = null;
  }

}
