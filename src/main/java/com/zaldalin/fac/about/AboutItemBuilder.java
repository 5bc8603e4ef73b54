/*
 * Builds the ordered list of AboutItem rows for the about screen from strings, typed-array
 * resources, package info and help-desk settings. getRows clears and refills one shared list with
 * an image row, then app info, support, legal and optional addition sections, each opened by a
 * header row. Clickable rows carry Runnables that forward to the AboutListener given through
 * setListener. The listener is read at click time, so it can be set after the rows are built, and
 * with no listener a click does nothing.
 */
package com.zaldalin.fac.about;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.util.TypedValue;

import com.zaldalin.fac.about.item.AboutItem;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.di.SettingsHolder;
import com.zaldalin.fac.di.UiFactories;
import com.shaw.wififinder.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AboutItemBuilder {

    /**
     * Shared output list. Each getRows call clears and refills this same object, so a list
     * returned earlier changes when getRows runs again.
     */
    final ArrayList<AboutItem> rows = new ArrayList<>();
    final Context context;
    /**
     * May be null; every forwarding helper below checks it before calling.
     */
    AboutListener listener;
    private final com.zaldalin.fac.settings.SettingsManager settings;

    public AboutItemBuilder() {
        this(AppContext.getAppContext(),
                UiFactories.createDefaultUiFactory().getProfileModelHolder(),
                SettingsHolder.getSettings());
    }

    private AboutItemBuilder(Context context,
                             com.zaldalin.fac.utils.profile.ProfileModelHolder profileModelHolder,
                             com.zaldalin.fac.settings.SettingsManager settings) {
        this.context = context;
        this.settings = settings;
    }

    /**
     * Looks up the optional about_additions array by name at runtime, so an app without it gets id
     * 0 and a null title. Element 0 holds a string resource id used as the additions header, and
     * an empty array also gives null.
     */
    private String getAdditionsTitle() {
        int additionsId = context.getResources().getIdentifier("about_additions", "array", context.getPackageName());
        if (additionsId == 0) {
            return null;
        }

        TypedArray additions = context.getResources().obtainTypedArray(additionsId);

        String title = null;

        if (additions != null) {
            if (additions.length() > 0) {
                int firstId = additions.peekValue(0).resourceId;

                title = context.getResources().getString(firstId);
            }

            additions.recycle();
        }

        return title;
    }

    /**
     * Reads about_additions from index 1 on, since index 0 is the header title. Each element is
     * itself an array whose item 0 is a title and item 1 a text, and any non-string item becomes
     * null. A missing array or one with fewer than two elements gives an empty map.
     */
    private HashMap<String, String> getAdditions() {
        HashMap<String, String> result = new HashMap<>();
        int additionsId = context.getResources().getIdentifier("about_additions", "array", context.getPackageName());
        if (additionsId == 0) {
            return result;
        }

        TypedArray additions = context.getResources().obtainTypedArray(additionsId);

        if (additions != null) {

            if (additions.length() > 1) {
                for (int i = 1; i < additions.length(); i++) {
                    int additionId = additions.peekValue(i).resourceId;

                    TypedArray addition = context.getResources().obtainTypedArray(additionId);

                    TypedValue value = addition.peekValue(0);
                    String title = null; // first is title
                    if (value != null && value.type == TypedValue.TYPE_STRING) {
                        title = addition.getString(0);
                    }
                    value = addition.peekValue(1);
                    String text = null; // second is text
                    if (value != null && value.type == TypedValue.TYPE_STRING) {
                        text = addition.getString(1);
                    }

                    // Results are keyed by title, so a repeated title replaces the earlier entry.
                    // A null title or text is still stored; addAdditionRows skips such entries.
                    result.put(title, text);
                    // Each nested array is recycled once both items are read, and the outer one
                    // after the loop.
                    addition.recycle();
                }
            }

            additions.recycle();
        }
        return result;
    }

    /**
     * Formats as versionName(versionCode), so a name X with code 7 gives X(7). The long version
     * code is cast to int, and an unknown package yields an empty string.
     */
    private String getAppVersion() {
        // Get versionName and versionCode properties

        try {
            PackageManager manager = context.getPackageManager();
            String versionName = manager.getPackageInfo(context.getPackageName(), 0).versionName;
            int versionCode = (int) androidx.core.content.pm.PackageInfoCompat.getLongVersionCode(manager.getPackageInfo(context.getPackageName(), 0));
            return versionName + "(" + versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private void openAdditionalText(String text, String title) {
        if (listener != null) {
            listener.showAdditionalText(text, title);
        }
    }

    private void openPrivacyPolicy() {
        if (listener != null) {
            // The policy body is passed as the text and the row label as the caption.
            listener.showLegalText(context.getString(R.string.legal_privacy_policy_text), context.getString(R.string.about_child_privacy_policy));
        }
    }

    private void openCopyrights() {
        if (listener != null) {
            listener.openCopyrights();
        }
    }

    private void openLicence() {
        if (listener != null) {
            listener.showLegalText(context.getString(R.string.legal_licence_agreement_text), context.getString(R.string.about_child_licence_agreement));
        }
    }

    private void rateApp() {
        if (listener != null) {
            listener.rateApp();
        }
    }

    private void sendFeedback() {
        if (listener != null) {
            listener.sendFeedback();
        }
    }

    private void contactSupport(String supportAddress) {
        if (listener != null) {
            listener.contactSupport(supportAddress);
        }
    }

    public void setListener(AboutListener listener) {
        this.listener = listener;
    }

    void addAppInfoRows() {
        // A header followed by a non-clickable row that pairs the version label with
        // getAppVersion.
        rows.add(createHeaderRow(context.getString(R.string.about_header_app_information)));
        rows.add(createTwoTextRow(context.getString(R.string.about_child_app_version), getAppVersion()));
    }

    /**
     * The header is added only when at least one addition exists and its title resolves. Rows
     * follow HashMap iteration order rather than resource order, and entries missing a title or
     * text get no row.
     */
    void addAdditionRows() {
        HashMap<String, String> additions = getAdditions();
        if (!additions.isEmpty()) {
            String additionsTitle = getAdditionsTitle();
            if (additionsTitle != null) {
                rows.add(createHeaderRow(additionsTitle));
            }
        }

        for (Map.Entry<String, String> addition : additions.entrySet()) {
            final String key = addition.getKey();
            final String value = addition.getValue();
            if (key != null && value != null) {
                rows.add(createClickableRow(key, () -> openAdditionalText(value, key)));
            }
        }
    }

    void addLegalRows() {
        rows.add(createHeaderRow(context.getString(R.string.about_header_legal)));

        if (!StringUtils.isBlank(context.getString(R.string.legal_privacy_policy_text))) {
            rows.add(createClickableRow(context.getString(R.string.about_child_privacy_policy), this::openPrivacyPolicy));
        }
        rows.add(createClickableRow(context.getString(R.string.about_copyrights), this::openCopyrights));
        if (!StringUtils.isBlank(context.getString(R.string.legal_licence_agreement_text))) {
            rows.add(createClickableRow(context.getString(R.string.about_child_licence_agreement), this::openLicence));
        }
    }

    void addSupportRows() {

        rows.add(createHeaderRow(context.getString(R.string.about_header_other)));

        // The rate row is unconditional, and the feedback row depends on a configured feedback
        // address.
        rows.add(createClickableRow(context.getString(R.string.about_child_rate_this_app), this::rateApp));

        if (!StringUtils.isBlank(context.getString(R.string.feedback_email_address))) {
            rows.add(createClickableRow(context.getString(R.string.about_child_send_us_feedback), this::sendFeedback));
        }

        // The support target falls back in order: localized help-desk info, then plain help-desk
        // info, then legal_support_text. For example, with both settings blank the string resource
        // is used, and if that is blank too no support row is added.
        String profileSupport = settings.getLocalizedHelpDeskInfo();
        String fallbackSupport = settings.getHelpDeskInfo();
        if (StringUtils.isBlank(profileSupport)) {
            profileSupport = (StringUtils.isBlank(fallbackSupport)) ?
                    context.getString(R.string.legal_support_text) : fallbackSupport;
        }

        if (!StringUtils.isBlank(profileSupport)) {
            // This is copied into an effectively final local so the lambda can capture it.
            String finalProfileSupport = profileSupport;
            rows.add(createClickableRow(context.getString(R.string.about_child_support), () -> contactSupport(finalProfileSupport)));
        }
    }

    /**
     * The call order here is the display order: image, app info, support, legal, additions.
     */
    public ArrayList<AboutItem> getRows() {
        rows.clear();
        rows.add(createImageRow());
        addAppInfoRows();
        addSupportRows();
        addLegalRows();
        addAdditionRows();
        return rows;
    }

    /**
     * Uses the title/subtext constructor, so readers get these values through getTitle and
     * getSubtext, not getText.
     */
    AboutItem createTwoTextRow(String primaryText, String secondaryText) {
        return new AboutItem(AboutItem.ItemType.TWO_TEXT_ROW, R.layout.about_double_text_child_row, primaryText, secondaryText);
    }

    AboutItem createClickableRow(String text, Runnable action) {
        return new AboutItem(AboutItem.ItemType.CLICKABLE_ROW, R.layout.about_clickable_child_row, text, action);
    }

    AboutItem createHeaderRow(String text) {
        return new AboutItem(AboutItem.ItemType.HEADER, R.layout.about_header_row, text);
    }

    /**
     * An image row carries only a drawable id, with no text.
     */
    AboutItem createImageRow() {
        return new AboutItem(AboutItem.ItemType.IMAGE, R.layout.about_image_child_row, R.drawable.about_centre);
    }

    /**
     * Implemented by whatever hosts the rows. contactSupport receives the support string resolved
     * in addSupportRows, which may be help-desk info or legal_support_text.
     */
    public interface AboutListener {
        void openCopyrights();

        void rateApp();

        void showLegalText(String text, String caption);

        void showAdditionalText(String text, String caption);

        void sendFeedback();

        void contactSupport(String url);
    }
}
