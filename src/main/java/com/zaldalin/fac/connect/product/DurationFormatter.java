package com.zaldalin.fac.connect.product;

import android.content.Context;

import com.github.mikephil.charting.utils.ValueFormatter;
import com.shaw.wififinder.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * Formats durations given in seconds, and dates given in epoch seconds.
 */
public class DurationFormatter implements ValueFormatter {
    private final Context context;

    public DurationFormatter(Context context) {
        this.context = context;
    }

    /**
     * e.g. 5400 seconds gives "1h 30m", 300 gives "5m".
     */
    public String format(float seconds) {
        // Fractions of a second are dropped, and seconds under a full minute never show. For
        // example, 90061 s is 1 day, 1 hour, 1 minute, shown as days and hours only.
        long total = (long) seconds;
        long days = total / 86400;
        long hours = (total % 86400) / 3600;
        long minutes = (total % 3600) / 60;
        if (days > 0) {
            return context.getString(R.string.product_info_duration_days, days, hours);
        }
        if (hours > 0) {
            return context.getString(R.string.product_info_duration_hours, hours, minutes);
        }
        return context.getString(R.string.product_info_duration_minutes, minutes);
    }

    /**
     * Time since a product started, as a duration.
     */
    public String formatElapsed(long seconds) {
        return format((float) seconds);
    }

    /**
     * A date in epoch seconds, written as a string; an unreadable value is returned as it is.
     */
    public String formatDate(String epochSeconds) {
        try {
            // Seconds times 1000 gives the milliseconds Date expects. A null or non-numeric string
            // also throws NumberFormatException and is returned unchanged.
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(Long.parseLong(epochSeconds) * 1000));
        } catch (NumberFormatException e) {
            return epochSeconds;
        }
    }

    /**
     * For example, 90 on the axis becomes 5400 s, "1h 30m".
     */
    @Override
    public String getFormattedValue(float value) {
        // Chart values are minutes.
        return format(value * 60f);
    }
}
