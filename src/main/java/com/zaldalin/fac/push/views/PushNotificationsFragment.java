/*
 * Lists stored push notifications and lets the user open one, delete selected ones with an undo,
 * or clear them all. Each database call runs on the io scheduler and reports back on the main
 * thread, and most paths then call loadNotifications, which queries the whole table again and
 * gives the adapter a new list. onAttach creates the adapter and starts the first load before
 * onCreateView binds that adapter to the ListView. selectedNotification carries the opened row
 * from onItemClick to markAsRead and onActivityResult. selectedNotifications holds the rows of the
 * latest delete so the snackbar's undo can insert them again.
 */
package com.zaldalin.fac.push.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.zaldalin.fac.BaseDialogFragment;
import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.di.UiFactories;
import com.zaldalin.fac.push.PushNotificationDetailActivity;
import com.zaldalin.fac.push.models.StoredNotification;
import com.zaldalin.fac.utils.localstorage.StoredNotificationsDatabase;
import com.zaldalin.fac.utils.selection.ListSelection;
import com.google.android.material.snackbar.Snackbar;
import com.shaw.wififinder.R;

import timber.log.Timber;

import flavor.BuildFlavor;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Class to handle showing users a list of notifications they receive.
 */
public class PushNotificationsFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener,
                                                                             ListSelection.MultiSelectListener {

    /**
     * Used only in onResume, to report the screen to analytics.
     */
    private final BuildFlavor tracker;
    private final StoredNotificationsDatabase database;
    private NotificationsAdapter adapter;
    private StoredNotification selectedNotification;
    /**
     * Shared by the delete, the undo reinsert and onActivityResult. It is cleared before each
     * refill and again after a successful undo.
     */
    private final ArrayList<StoredNotification> selectedNotifications = new ArrayList<>();
    private MenuItem clearAllMenuItem;
    private ListView listView;
    /**
     * Starts true and is reset from every query result; updateMenuItems reads it to show or hide
     * clear all.
     */
    private boolean isListEmpty = true;

    /**
     * The no-argument constructor, which the framework needs to recreate a fragment, falls back to
     * the default UI factory.
     */
    public PushNotificationsFragment() {
        this(UiFactories.createDefaultUiFactory());
    }

    @SuppressLint("ValidFragment")
    public PushNotificationsFragment(BuildFlavor buildFlavor) {
        tracker = buildFlavor;
        // The database comes from the application context, so getting it does not depend on an
        // attached activity.
        database = StoredNotificationsDatabase.getInstance(AppContext.getAppContext());
    }

    private void showClearAllDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setTitle(R.string.notification_inbox_activity_title);
        builder.setMessage(R.string.notifications_alert_clear_all_message);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the table on the io thread. The list reloads only if the fragment is
                // still attached, because the reload touches the adapter and the menu.
                Completable.create(e -> {
                    database.getNotificationDao().clearAll();
                    e.onComplete();
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DisposableCompletableObserver() {
                            @Override
                            public void onComplete() {
                                if (isAdded()) {
                                    loadNotifications();
                                    dispose();
                                }
                            }

                            @Override
                            public void onError(@NotNull Throwable e) {
                                Timber.e(e.getLocalizedMessage());
                                dispose();
                            }
                        });
            }
        });
        // A null listener means cancel only dismisses the dialog.
        builder.setNegativeButton(getString(android.R.string.cancel), null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void deleteSelectedWithUndo() {
        // The count is read before the delete starts. For example, with 3 rows selected,
        // getQuantityString picks the plural form for 3 and formats 3 into the message.
        int selectedSize = selectedNotifications.size();
        String quantityDeletedNotifications = getResources().
                getQuantityString(R.plurals.deleted_notification_count, selectedSize, selectedSize);
        // Deletes every row in selectedNotifications but leaves the list intact, because the undo
        // action inserts those same objects again.
        Completable.create(this::deleteNotifications)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        if (isAdded()) {
                            loadNotifications();
                            dispose();
                        }
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        Timber.e("Error deleting list of stored notifications.");
                        dispose();
                    }
                });
        // The snackbar needs a view to anchor to; when there is none, the rows are still deleted
        // but no undo is offered.
        if (getView() != null) {
            final Snackbar snackbar = Snackbar.make(getView(), quantityDeletedNotifications, Snackbar.LENGTH_LONG);
            snackbar.setAction(R.string.action_item_undo, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Completable.create(e -> {
                        // insertAll returns the ids of the inserted rows, and an empty result
                        // counts as failure.
                        if (database.getNotificationDao().insertAll(selectedNotifications).length > 0) {
                            e.onComplete();
                        } else {
                            e.onError(new Throwable("Failed to delete."));
                        }
                    })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new DisposableCompletableObserver() {
                                @Override
                                public void onComplete() {
                                    // The list is cleared only after the reinsert succeeds, so on
                                    // failure the rows stay in memory.
                                    selectedNotifications.clear();
                                    if (isAdded()) {
                                        loadNotifications();
                                    }
                                    dispose();
                                }

                                @Override
                                public void onError(@NotNull Throwable e) {
                                    Timber.e("Error restoring list of stored notifications.");
                                    dispose();
                                }
                            });
                }
            });

            snackbar.setActionTextColor(ContextCompat.getColor(AppContext.getAppContext(), R.color.white));
            // The handler posts to the calling thread's looper, here the main thread. It shows the
            // snackbar after 500 ms, and showSnackbar checks isAdded again because the fragment
            // may have been detached by then.
            Handler handler = new Handler();
            handler.postDelayed(() -> showSnackbar(snackbar),
                    500);
        }
    }

    private void loadNotifications() {
        // Reads all rows on the io thread. On the main thread it then sets the empty flag, updates
        // the menu and swaps the adapter's list, in that order.
        Single.create(this::queryNotifications)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<ArrayList<StoredNotification>>() {
                    @Override
                    public void onSuccess(ArrayList<StoredNotification> storedNotifications) {
                        // For example, a query that returns 0 rows sets isListEmpty to true, and
                        // updateMenuItems then hides and disables clear all.
                        isListEmpty = storedNotifications.size() == 0;
                        updateMenuItems();
                        adapter.setNotifications(storedNotifications);
                        dispose();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e("Error fetching all notifications");
                        dispose();
                    }
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The adapter is built with the attaching context and exists before onCreateView sets it
        // on the list. The first load starts here, so it may finish before the view exists.
        adapter = new NotificationsAdapter(context);
        loadNotifications();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @SuppressLint("InflateParams")
        View rootView = inflater.inflate(R.layout.notifications_fragment_layout, null);
        final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.notifications_menu);
        toolbar.setTitle(R.string.notification_inbox_activity_title);
        toolbar.setNavigationIcon(R.drawable.ab_back_arrow);
        toolbar.setNavigationContentDescription(R.string.back_button);
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);
        // Kept so that updateMenuItems can enable or hide clear all after each load.
        clearAllMenuItem = toolbar.getMenu().findItem(R.id.action_notifications_clear_all);
        toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);

        listView = (ListView) rootView.findViewById(R.id.notifications_list_view);
        listView.setAdapter(adapter);
        listView.setEmptyView(rootView.findViewById(R.id.empty));
        // The empty footer is not selectable; the list offsets item positions by header views only, so
        // row positions still match adapter indexes.
        listView.addFooterView(new View(getActivity()), null, false);
        listView.setOnItemClickListener(this);

        // Registers this fragment as the MultiSelectListener, which receives onItemChecked and
        // onActionItemClicked for the list.
        ListSelection.createController(listView, (AppCompatActivity) getActivity(), this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.getAnalyticsTracker().trackScreen("Push Notification Inbox");
    }

    private void showSnackbar(Snackbar snackbar) {
        if (isAdded()) {
            snackbar.show();
        }
    }

    /**
     * The DAO result is copied into an ArrayList because the adapter and the observer both take
     * that type.
     */
    private void queryNotifications(SingleEmitter<ArrayList<StoredNotification>> subscriber) {
        List<StoredNotification> notifications = database.getNotificationDao().getAll();
        subscriber.onSuccess(new ArrayList<>(notifications));
    }

    private void onNavigationClicked(View v) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Returns true only for clear all, which consumes the click; any other item id is left
     * unhandled.
     */
    private boolean onMenuItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_notifications_clear_all) {
            showClearAllDialog();
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The list has no header views, so the click position is used directly as the adapter
        // index.
        selectedNotification = adapter.getItem(position);

        if (isAdded()) {
            Bundle args = new Bundle();
            args.putParcelable(PushNotificationDetailFragment.NOTIFICATION_KEY_ARG, selectedNotification);
            Intent notificationDetailsIntent =
                    new Intent(getActivity(), PushNotificationDetailActivity.class);
            notificationDetailsIntent.putExtra(PushNotificationDetailActivity.BUNDLE_EXTRA, args);
            // Request code 2222 is matched in onActivityResult to learn what the detail screen
            // asked for.
            startActivityForResult(notificationDetailsIntent, 2222);

            // 1 marks the notification as read
            selectedNotification.isRead = 1;
            // The read state is set in memory first, then saved off the main thread through
            // insertAll, which replaces the row with the same id.
            Completable.create(this::markAsRead)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableCompletableObserver() {
                        @Override
                        public void onComplete() {
                            // Reloads after the save so the row loses its bold unread styling.
                            loadNotifications();
                            dispose();
                        }

                        @Override
                        public void onError(@NotNull Throwable e) {
                            Timber.e("Error saving single notification after reading.");
                            dispose();
                        }
                    });
        }
    }

    /**
     * Saves the selectedNotification field set in onItemClick, so that field must be assigned
     * before this runs.
     */
    private void markAsRead(CompletableEmitter e) {
        database.getNotificationDao().insertAll(selectedNotification);
        e.onComplete();
    }

    private void deleteNotifications(CompletableEmitter subscriber) {
        database.getNotificationDao().delete(selectedNotifications);
        subscriber.onComplete();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from the detail screen asks for the opened notification to be deleted
        if (requestCode == 2222) {
            if (resultCode == 1) {
                // The opened notification replaces any earlier selection, so the delete and its
                // undo apply to that one row only.
                if (selectedNotification != null) {
                    selectedNotifications.clear();
                    selectedNotifications.add(selectedNotification);
                    deleteSelectedWithUndo();
                }
            }
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }

    @Override
    public void onItemChecked(ActionMode mode, int position, long id, boolean checked) {
        // The count is read from the list on every change; for example, checking a third row sets
        // the title from the plural form for 3.
        final int checkedCount = getCheckedPositions().size();
        mode.setTitle(getResources().getQuantityString(R.plurals.title_selected_notifications, checkedCount, checkedCount));
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.notifications_context_menu, menu);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Positions are read before mode.finish(), so the selection is captured before the action
        // mode ends.
        List<Integer> positions = getCheckedPositions();
        boolean didPerformAction = false;
        int size = positions.size();
        mode.finish();
        int id = item.getItemId();
        if (id == R.id.menu_delete) {
            selectedNotifications.clear();
            for (int index = 0; index < size; index++) {
                // Maps each checked position to its adapter item. The list was just cleared, so
                // inserting at index keeps the checked order.
                selectedNotifications.add(index, adapter.getItem(positions.get(index)));
            }
            if (!selectedNotifications.isEmpty()) {
                deleteSelectedWithUndo();

                didPerformAction = true;
            }
        }
        // Returns false for any other menu item, or when nothing was selected.
        return didPerformAction;
    }

    private void updateMenuItems() {
        if (isAdded()) {
            boolean isEnabled = !isListEmpty;
            // Clear all is disabled and hidden together whenever the last query found no rows.
            clearAllMenuItem.setEnabled(isEnabled);
            clearAllMenuItem.setVisible(isEnabled);
        }
    }

    private List<Integer> getCheckedPositions() {
        List<Integer> result = new ArrayList<>();

        // Before onCreateView there is no list, so no positions are returned.
        if (listView == null) {
            return result;
        }

        // The array can also hold false entries for rows that were unchecked, so only true values
        // count. For example, {0: true, 2: false, 5: true} gives [0, 5].
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                result.add(checked.keyAt(i));
            }
        }
        return result;
    }
}
