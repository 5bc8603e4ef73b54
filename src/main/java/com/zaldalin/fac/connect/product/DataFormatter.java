package com.zaldalin.fac.connect.product;

import android.content.Context;

import com.github.mikephil.charting.utils.ValueFormatter;
import com.shaw.wififinder.R;

/**
 * Formats an amount of data given in megabytes, in MB or GB. When the chart's range is known (max above
 * 1024 MB), axis values are given in GB.
 */
public class DataFormatter implements ValueFormatter {
    private final Context context;
    private final float maxValue;

    public DataFormatter(Context context, float minValue, float maxValue) {
        this.context = context;
        this.maxValue = maxValue;
    }

    public String format(float megabytes) {
        // The unit is GB when either the value or the chart max reaches 1024 MB. For example, 512
        // MB on a 2048 MB axis prints as 0.5 GB. A max of 0 lets the value alone decide.
        if (megabytes >= 1024f || maxValue >= 1024f) {
            return context.getString(R.string.product_info_gigabytes, megabytes / 1024f);
        }
        return context.getString(R.string.product_info_megabytes, megabytes);
    }

    @Override
    public String getFormattedValue(float value) {
        return format(value);
    }
}
