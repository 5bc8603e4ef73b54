package com.zaldalin.fac.utils.selection;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

/**
 * Multi-select on a ListView with the support action bar: a long press starts an action mode and
 * checks the row; while the mode runs, taps check and uncheck rows instead of opening them, and
 * unchecking the last row ends the mode. Ending the mode clears the checked rows.
 */
public class ListSelection {

    /**
     * Receives the action mode callbacks, plus each check change with the position and id that the
     * list passed.
     */
    public interface MultiSelectListener {
        boolean onCreateActionMode(ActionMode mode, Menu menu);

        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);

        void onItemChecked(ActionMode mode, int position, long id, boolean checked);
    }

    private final ListView listView;
    private final AppCompatActivity activity;
    private final MultiSelectListener listener;
    /** The click listener the list had; it still gets taps outside the action mode. */
    private final AdapterView.OnItemClickListener itemClickListener;
    private ActionMode actionMode;

    private ListSelection(ListView listView, AppCompatActivity activity, MultiSelectListener listener) {
        this.listView = listView;
        this.activity = activity;
        this.listener = listener;
        // This reads the old listener before createController replaces it. Reading it afterwards
        // would capture this class's own handler and make it call itself.
        this.itemClickListener = listView.getOnItemClickListener();
    }

    public static ListSelection createController(ListView listView, AppCompatActivity activity, MultiSelectListener listener) {
        ListSelection controller = new ListSelection(listView, activity, listener);
        listView.setOnItemLongClickListener(controller::onItemLongClick);
        listView.setOnItemClickListener(controller::onItemClick);
        return controller;
    }

    private boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press while a mode is running is not consumed, so the list handles it as usual.
        if (actionMode != null) {
            return false;
        }
        // Multiple choice has to be on before the row is checked, because setItemChecked does
        // nothing in CHOICE_MODE_NONE.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        actionMode = activity.startSupportActionMode(callback);
        // The mode is null when the listener's onCreateActionMode returns false. The list then
        // goes back to no choice mode and the press is not consumed.
        if (actionMode == null) {
            listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
            return false;
        }
        listView.setItemChecked(position, true);
        listener.onItemChecked(actionMode, position, id, true);
        return true;
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (actionMode == null) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(parent, view, position, id);
            }
            return;
        }
        // In multiple choice mode the list has already toggled the row before this call.
        listener.onItemChecked(actionMode, position, id, listView.isItemChecked(position));
        // Unchecking the last row finishes the mode, and onDestroyActionMode then resets the list.
        if (listView.getCheckedItemCount() == 0) {
            actionMode.finish();
        }
    }

    private final ActionMode.Callback callback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return listener.onCreateActionMode(mode, menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return listener.onPrepareActionMode(mode, menu);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return listener.onActionItemClicked(mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            listener.onDestroyActionMode(mode);
            // The field is cleared so that the next long press starts a new mode instead of being
            // ignored.
            actionMode = null;
            listView.clearChoices();
            listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
            // The layout is redone so that rows drop their checked look.
            listView.requestLayout();
        }
    };
}
