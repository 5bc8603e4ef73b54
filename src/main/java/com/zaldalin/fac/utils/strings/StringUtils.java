package com.zaldalin.fac.utils.strings;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.util.Locale;

/**
 * String helpers shared by the app and its hotspot library.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNullOrEmpty(String value) {
        return isEmpty(value);
    }

    /**
     * Whitespace-only text counts as blank, unlike with isEmpty.
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static boolean isNotBlank(String value) {
        return !isBlank(value);
    }

    /**
     * @return true when both values hold text and that text is the same
     */
    public static boolean allNonBlankAndEqual(String first, String second) {
        // Two nulls or two blank values give false here, unlike with equalsNullSafe.
        return isNotBlank(first) && isNotBlank(second) && first.equals(second);
    }

    /**
     * Two nulls count as equal.
     */
    public static boolean equalsNullSafe(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * @return the size in bytes as a short text such as "512 B", "1.5 KB" or "20.3 MB"
     */
    public static String formatFileSize(long bytes) {
        // Below 1024 the count is shown whole, with no decimal. Negative values also land here.
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = -1;
        // Division stops at TB, so larger sizes show as thousands of TB. For example, 1536 bytes
        // is divided once, giving 1.5 KB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // The default locale picks the decimal separator, so the text may read "1,5 KB".
        return String.format(Locale.getDefault(), "%.1f %s", size, units[unit]);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // From API 24 the flag form is used. FROM_HTML_MODE_LEGACY keeps the older parsing rules.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
