/*
 * Supplies rows for a ListView from a list of StoredNotification records, reusing row views
 * through a ViewHolder kept in each view's tag. The list starts null, so the count is zero until
 * setNotifications hands over a list and asks the list to redraw. Each row shows its title and
 * body only when they are not blank. The timestamp appears as a time for today, or as an
 * abbreviated month and day otherwise. Unread rows are drawn in bold with a darker timestamp
 * colour.
 */
package com.zaldalin.fac.push.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zaldalin.fac.push.models.StoredNotification;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.shaw.wififinder.R;

import java.util.ArrayList;

/**
 * Adapter for populating a list view with notifications.
 */
public class NotificationsAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Replaced as a whole by setNotifications and held by reference. It is null until the first
     * call, and getCount treats that as an empty list.
     */
    private ArrayList<StoredNotification> notifications;

    NotificationsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return notifications == null ? 0 : notifications.size();
    }

    @Override
    public StoredNotification getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the stored notification's own id as the row id rather than the row position.
        return notifications.get(position).getId();
    }

    void setNotifications(ArrayList<StoredNotification> notifications) {
        this.notifications = notifications;
        // Makes the ListView call getCount again and rebind its visible rows against the new list.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated with attachToRoot false because the ListView attaches it itself.
        // Its holder is stored as the tag so reused rows skip the findViewById lookups.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.list_item_notification, parent, false);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.bodyView = (TextView) view.findViewById(R.id.body);
            holder.timestampView = (TextView) view.findViewById(R.id.message_timestamp);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String title = getItem(position).title;
        // Rows are reused, so both branches must set visibility; otherwise a row that earlier hid
        // a blank title would stay hidden for an item that has one.
        if (!StringUtils.isBlank(title)) {
            holder.titleView.setText(title);
            holder.titleView.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setVisibility(View.GONE);
        }

        String body = getItem(position).body;
        if (!StringUtils.isBlank(body)) {
            holder.bodyView.setText(body);
            holder.bodyView.setVisibility(View.VISIBLE);
        } else {
            holder.bodyView.setVisibility(View.GONE);
        }

        long timestamp = getItem(position).timestamp;
        String timestampText;
        // For example, a notification from earlier today shows only its time, while one from a
        // past day shows a short month and day with no year.
        if (DateUtils.isToday(timestamp)) {
            timestampText = DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_SHOW_TIME);
        } else {
            timestampText = DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_SHOW_DATE |
                                                                         DateUtils.FORMAT_NO_YEAR |
                                                                         DateUtils.FORMAT_ABBREV_MONTH);
        }
        holder.timestampView.setText(timestampText);

        // Unread notifications (state 0) are shown in bold
        if (getItem(position).isRead == 0) {
            holder.titleView.setTypeface(null, Typeface.BOLD);
            holder.bodyView.setTypeface(null, Typeface.BOLD);
            holder.timestampView.setTypeface(null, Typeface.BOLD);
            holder.timestampView.setTextColor(ContextCompat.getColor(context, R.color.dark_grey_text_color));
        } else {
            // Normal style and the lighter colour are set explicitly because a reused row may
            // still carry bold styling from an unread item.
            holder.titleView.setTypeface(null, Typeface.NORMAL);
            holder.bodyView.setTypeface(null, Typeface.NORMAL);
            holder.timestampView.setTypeface(null, Typeface.NORMAL);
            holder.timestampView.setTextColor(ContextCompat.getColor(context, R.color.medium_grey_text_color));
        }


        return view;
    }

    /**
     * Caches the title, body and timestamp views of one row so getView can rebind them directly.
     */
    private static class ViewHolder {
        TextView titleView;
        TextView bodyView;
        TextView timestampView;
    }
}
