/*
 * Shows a list of options with one preselected and reports the tapped index to the hosting
 * context. onCreate reads the title, items, checked index and a setting id from the arguments, and
 * onCreateDialog builds the list from them. A tap passes the setting id and the index to the
 * listener that onAttach cast from the context, then dismisses.
 */
package com.zaldalin.fac.settings.views;

import timber.log.Timber;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.shaw.wififinder.R;

import org.jetbrains.annotations.NotNull;

public class SingleChoiceDialogFragment extends DialogFragment {
    public interface OnChoiceSelectedListener {
        void onChoiceSelected(int setting, int selectedItem);
    }

    private OnChoiceSelectedListener listener;

    private String title;
    private int checkedItem;
    private CharSequence[] items;
    private int setting;

    /**
     * With no listener a tap neither reports nor dismisses, so the dialog then closes only through
     * Cancel.
     */
    private void onItemSelected(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onChoiceSelected(setting, which);
            dismiss();
        }
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);

        try {
            // The host context must implement OnChoiceSelectedListener; otherwise the cast fails,
            // the error is logged and listener stays null.
            listener = (OnChoiceSelectedListener) context;
        } catch (ClassCastException e) {
            Timber.e("Settings callback not implemented");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("arg_title");
            // arg_current falls back to 0, so the first item is checked when the key is absent.
            checkedItem = args.getInt("arg_current", 0);
            items = args.getCharSequenceArray("arg_items");
            setting = args.getInt("arg_setting");
        } else {
            Timber.e("Expects arguments for constructing the dialog");
        }
    }

    @NotNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setPositiveButton(null, null)
                .setNegativeButton(R.string.cancel_button, null);

        if (title != null) {
            builder.setTitle(title);
        }

        builder.setSingleChoiceItems(items, checkedItem, (dialog, which) -> onItemSelected(dialog, which));

        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached host.
        listener = null;
    }
}
