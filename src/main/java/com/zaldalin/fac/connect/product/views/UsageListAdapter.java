/*
 * Adapts either plan-detail models or per-day session entries into two-column rows of a
 * sticky-header list, and picks each row's kind from the item's runtime type. Session rows show
 * the day and its usage, and each month's header shows that month's totals. The dataMode flag is
 * set by the session constructor or by setDataMode. It chooses megabyte or duration formatting for
 * both the rows and the headers.
 */
package com.zaldalin.fac.connect.product.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaldalin.fac.connect.product.DataFormatter;
import com.zaldalin.fac.connect.product.DurationFormatter;
import com.zaldalin.fac.connect.product.models.SessionInfoEntryModel;
import com.zaldalin.fac.connect.product.models.UsageInfoModel;
import com.shaw.wififinder.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Rows of the product lists: a product's plan details (label and value), or the usage history by day
 * under month headers, in data or time.
 */
public class UsageListAdapter extends ArrayAdapter<Object> implements StickyListHeadersAdapter {
    /**
     * Defaults to false, which means durations; the plan-detail constructor leaves it that way.
     */
    private boolean dataMode;

    @SuppressWarnings("unchecked")
    public UsageListAdapter(Context context, int resource, List<UsageInfoModel> items) {
        // The resource argument is ignored and every row uses usage_list_row. The double cast lets
        // one adapter hold either model list.
        super(context, R.layout.usage_list_row, (List<Object>) (List<?>) items);
    }

    @SuppressWarnings("unchecked")
    public UsageListAdapter(Context context, int resource, List<SessionInfoEntryModel> entries, boolean dataMode) {
        super(context, R.layout.usage_list_row, (List<Object>) (List<?>) entries);
        this.dataMode = dataMode;
    }

    public void setDataMode(boolean dataMode) {
        this.dataMode = dataMode;
        // Redraws the visible rows and headers so they show the new unit.
        notifyDataSetChanged();
    }

    private String usage(float megabytes, long seconds) {
        // A new formatter is built on each call. With max value 0, only the amount decides the
        // unit: 512 shows as MB, and 2048 shows as 2048/1024 = 2 GB.
        return dataMode ? new DataFormatter(getContext(), 0, 0).format(megabytes)
                : new DurationFormatter(getContext()).format((float) seconds);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list offers one, and inflates a new one otherwise.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.usage_list_row, parent, false);
        TextView label = view.findViewById(R.id.usage_label);
        TextView value = view.findViewById(R.id.usage_value);
        Object item = getItem(position);
        if (item instanceof UsageInfoModel) {
            label.setText(((UsageInfoModel) item).getInfoType());
            value.setText(((UsageInfoModel) item).getInfoData());
        } else {
            // Any item that is not a plan detail is cast as a session entry.
            SessionInfoEntryModel entry = (SessionInfoEntryModel) item;
            // Label is the abbreviated weekday plus the day of the month, in the device locale.
            label.setText(new SimpleDateFormat("EEE d", Locale.getDefault()).format(entry.getDate()));
            value.setText(usage(entry.getMBForDay(), entry.getSecondsForDay()));
        }
        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.usage_list_row, parent, false);
        Object item = getItem(position);
        // Only session entries fill in the header; for plan details the view is returned as it is.
        if (item instanceof SessionInfoEntryModel) {
            SessionInfoEntryModel entry = (SessionInfoEntryModel) item;
            ((TextView) view.findViewById(R.id.usage_label))
                    .setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(entry.getDate()));
            ((TextView) view.findViewById(R.id.usage_value)).setText(usage(entry.getMBForMonth(), entry.getSecondsForMonth()));
        }
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        Object item = getItem(position);
        if (item instanceof SessionInfoEntryModel) {
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.setTime(((SessionInfoEntryModel) item).getDate());
            // Year times 12 plus the zero-based month gives one id per calendar month, so days of
            // the same month share a header. For example, month index 2 of year Y gives Y*12+2,
            // and the next January gives (Y+1)*12.
            return cal.get(java.util.Calendar.YEAR) * 12L + cal.get(java.util.Calendar.MONTH);
        }
        // All plan-detail rows share header id 0.
        return 0;
    }
}
