/*
 * Shows the inbox settings row with a badge of unread notifications. Each bind stores the row
 * view, redraws the last known count, and subscribes to the notification database's unread count;
 * every emitted count flows through updateBadge, which caches it and sets the row and badge
 * visibility according to whether push is enabled. Subscriptions collect in one
 * CompositeDisposable and are dropped together when the preference is detached.
 */
package com.zaldalin.fac.settings.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.zaldalin.fac.di.UiFactories;
import com.zaldalin.fac.utils.localstorage.StoredNotificationsDatabase;
import com.shaw.wififinder.R;

import flavor.ConsentManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

public class InboxViewPreference extends Preference {
    /**
     * Last count received, kept so a rebind can redraw the badge at once instead of waiting for
     * the database to emit again.
     */
    private int unreadCount = 0;
    /**
     * Null until the first bind, and updateBadge skips all view work while it is null.
     */
    private View rowView;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private Context context;
    private ConsentManager featureToggles;
    
    public InboxViewPreference(Context context, AttributeSet attrs) {
        this(context, attrs, UiFactories.createFeatureFlags());
    }
    
    private InboxViewPreference(Context context, AttributeSet attrs, ConsentManager featureToggles) {
        super(context, attrs);
        this.context = context;
        this.featureToggles = featureToggles;
    }
    
    /**
     * Binding can happen again when the row is rebuilt. Each bind adds one more subscription until
     * onDetached clears them all.
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        rowView = holder.itemView;
        // The new row view starts without a badge, so the cached count is applied before the
        // database has emitted.
        if (this.unreadCount > 0) {
            updateBadge(this.unreadCount);
        }
        
        // The query runs on the io scheduler while results are delivered on the main thread,
        // because updateBadge changes views.
        Disposable disposable =
            StoredNotificationsDatabase.getInstance(context).getNotificationDao().observeUnreadCount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUnreadCountLoaded);
        disposables.add(disposable);
    }
    
    @Override
    public void onDetached() {
        super.onDetached();
        // clear disposes every subscription added by past binds but leaves the composite usable,
        // so a later bind can subscribe again.
        disposables.clear();
    }
    
    private void onUnreadCountLoaded(Integer integer) {
        updateBadge(integer);
    }
    
    /**
     * Whenever push is disabled the whole row is set to GONE and the badge is left untouched;
     * otherwise the row is shown and the badge layout appears only for a positive count.
     */
    private void updateBadge(int count) {
        unreadCount = count;
        boolean hideIfZero = featureToggles.isPushEnabled();
        int visibility = hideIfZero ? View.VISIBLE : View.GONE;
        
        if (rowView != null) {
            rowView.setVisibility(visibility);
            if (featureToggles.isPushEnabled()) {
                if (unreadCount > 0) {
                    // Counts above 99 are shown as an ellipsis
                    if (unreadCount > 99) {
                        TextView badge = rowView.findViewById(R.id.inbox_row_count);
                        String badgeText = String.format(Locale.getDefault(), "%s", "\u2026");
                        badge.setText(badgeText);
                    } else {
                        TextView badge = rowView.findViewById(R.id.inbox_row_count);
                        // For example 7 shows as "7" and 99 as "99", while 100 takes the ellipsis
                        // branch.
                        String badgeText = String.format(Locale.getDefault(), "%d", unreadCount);
                        badge.setText(badgeText);
                    }
                    rowView.findViewById(R.id.inbox_row_layout).setVisibility(visibility);
                } else {
                    // A count of zero hides the badge layout but leaves the row visible.
                    rowView.findViewById(R.id.inbox_row_layout).setVisibility(View.GONE);
                }
            }
        }
    }
}
