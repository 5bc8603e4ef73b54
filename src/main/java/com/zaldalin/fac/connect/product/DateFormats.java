package com.zaldalin.fac.connect.product;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the usage history: the chart's axis labels and its alerts.
 */
public class DateFormats {

    public static String formatAxisLabel(Date date) {
        // Day and short month in the default locale, for example "5 Mar".
        return new SimpleDateFormat("d MMM", Locale.getDefault()).format(date);
    }

    public static String formatAlertDate(Date date) {
        // Long date style of the default locale.
        return DateFormat.getDateInstance(DateFormat.LONG).format(date);
    }
}
