/*
 * Hosts the About screen. It builds the rows from an AboutItemBuilder, shows them through
 * AboutAdapter, and receives the builder's callbacks as its AboutListener. Each callback routes a
 * string to a browser, an email composer, or a text viewer, which is a dialog on large screens and
 * a separate activity otherwise. The busy flag blocks a second open while one is pending. It is
 * cleared when a dialog is cancelled, when a privacy alert is declined, and in onResume when the
 * user returns from an activity.
 */
package com.zaldalin.fac.about.views;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.PatternsCompat;

import com.zaldalin.fac.BaseFragment;
import com.zaldalin.fac.about.AboutItemBuilder;
import com.zaldalin.fac.about.CopyrightsActivity;
import com.zaldalin.fac.about.TextViewerActivity;
import com.zaldalin.fac.about.item.AboutItem;
import com.zaldalin.fac.utils.browser.BrowserLauncher;
import com.zaldalin.fac.utils.device.ScreenUtils;
import com.zaldalin.fac.utils.update.UpdateChecker;
import com.zaldalin.fac.utils.email.EmailComposer;
import com.zaldalin.fac.di.UiFactories;
import com.shaw.wififinder.R;

import flavor.BuildFlavor;
import flavor.ConsentManager;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * This class is responsible for "About" fragment UI.
 */
public class AboutFragment extends BaseFragment implements AboutItemBuilder.AboutListener {
    /**
     * Set to true when a callback starts opening something; while it is true, most callbacks
     * return without acting, so repeated taps open only one screen.
     */
    private boolean busy = false;
    private final BuildFlavor analytics;
    private final ConsentManager consentManager;
    /**
     * Matches a local part of letters, digits and ._%+-, then an @, a host of letters, digits,
     * dots or hyphens, and a final dot with a 2 to 4 letter suffix. matches() requires the whole
     * string to fit, so surrounding text or a 6-letter suffix such as .museum is rejected.
     */
    private final Pattern emailPattern = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");

    /**
     * The system recreates fragments through this no-argument constructor, so it takes both
     * dependencies from UiFactories.
     */
    public AboutFragment() {
        this(UiFactories.createDefaultUiFactory(), UiFactories.createFeatureFlags());
    }

    @SuppressLint("ValidFragment")
    private AboutFragment(BuildFlavor analytics, ConsentManager consentManager) {
        this.analytics = analytics;
        this.consentManager = consentManager;
    }

    private boolean isEmail(String string) {
        return emailPattern.matcher(string).matches();
    }

    private void onTextViewerCancelled() {
        busy = false;
    }

    private void onCopyrightsCancelled() {
        busy = false;
    }

    private void onCancelClicked(DialogInterface dlg, int which) {
        busy = false;
        dlg.cancel();
    }

    /**
     * Leaves busy set; it is cleared later by onResume or by the text viewer's cancel callback,
     * depending on what handleLink opens.
     */
    private void onChildSupportConfirmed(String email, DialogInterface dlg, int which) {
        handleLink(email, getString(R.string.about_child_support));
    }

    private void onChildSupportCancelled(DialogInterface dlg, int which) {
        busy = false;
        dlg.cancel();
    }

    private void openTextViewer(String text, String title) {
        // Open text viewer dialog or activity using the specified text and title
        Bundle bundle = new Bundle();
        // These keys must match the ones TextViewerFragment reads from its arguments in onCreate.
        bundle.putString("textKey", text);
        bundle.putString("titleKey", title);

        // Once the fragment is detached nothing opens, and busy stays set until the next onResume.
        if (isAdded()) {
            // On large screens a dialog is shown whose cancel callback clears busy; on other
            // screens the activity is started, and onResume clears busy when the user comes back.
            if (ScreenUtils.isLargeScreen()) {
                TextViewerFragment dialog = new TextViewerFragment();
                dialog.setArguments(bundle);
                dialog.setOnCancelledListener(this::onTextViewerCancelled);
                dialog.show(getParentFragmentManager(), "TVFragment");
            } else {
                Intent intent = new Intent(getActivity(), TextViewerActivity.class);
                intent.putExtra(TextViewerActivity.EXTRA_BUNDLE, bundle);

                if (getActivity() != null) {
                    getActivity().startActivity(intent);
                }
            }
        }
    }

    private void openLink(String url) {
        BrowserLauncher.openUrl(url, getActivity());
    }

    private void handleLink(String detail, String title) {
        // The URL test runs first, so a string it accepts goes to the browser even if it also fits
        // the email pattern; a string matching neither is shown as plain text under the given
        // title.
        if (PatternsCompat.WEB_URL.matcher(detail).matches()) {
            // navigate to the link
            openLink(detail);
        } else if (isEmail(detail)) {
            // send email
            EmailComposer emailComposer = new EmailComposer();
            emailComposer.composeSupportEmail(detail);
        } else {
            // Display the detail in a dialog box
            openTextViewer(detail, title);
        }
    }

    /**
     * Show no internet dialog using {@link AlertDialog}
     */
    private void showNoInternetDialog() {
        if (isAdded()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.error_message_no_internet_connection_available);
            // Not cancelable, so only the OK button closes the dialog.
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.cancel());
            builder.create().show();
        }
    }

    @Override
    public void openCopyrights() {
        // Uses the same busy guard and large-screen dialog versus activity choice as
        // openTextViewer; the dialog's cancel listener resets busy.
        if (!busy) {
            busy = true;
            if (isAdded()) {
                if (ScreenUtils.isLargeScreen()) {
                    CopyrightsFragment dialog = new CopyrightsFragment();
                    dialog.setOnCancelledListener(this::onCopyrightsCancelled);
                    dialog.show(getParentFragmentManager(), "Copyrights");
                } else {
                    Intent intent = new Intent(getActivity(), CopyrightsActivity.class);

                    if (getActivity() != null) {
                        getActivity().startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    public void rateApp() {
        // Unlike the other callbacks this one does not check busy first; it only requires a
        // connection before handing off to UpdateChecker.
        if (mConnectionChecker.isConnected()) {
            busy = true;
            new UpdateChecker().checkForUpdate();
        } else {
            showNoInternetDialog();
        }
    }

    @Override
    public void showLegalText(String text, String title) {
        if (!busy && isAdded()) {
            busy = true;
            // Legal text has no email branch: anything that is not a URL goes to the text viewer.
            if (PatternsCompat.WEB_URL.matcher(text).matches()) {
                // navigate to the link
                openLink(text);
            } else {
                // Display the text in a dialog box
                openTextViewer(text, title);
            }
        }
    }

    @Override
    public void showAdditionalText(String detail, String title) {
        if (!busy) {
            busy = true;
            if (PatternsCompat.WEB_URL.matcher(detail).matches()) {
                // navigate to the link
                openLink(detail);
            } else if (isEmail(detail)) {
                // send email
                EmailComposer emailComposer = new EmailComposer();
                // An email address here starts a message that carries the row title, whereas
                // contactSupport goes through composeSupportEmail in handleLink.
                emailComposer.composeEmail(detail, title);
            } else {
                // Display the detail in a dialog box
                openTextViewer(detail, title);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.about_fragment_layout, null);

        AboutItemBuilder aboutHelper = UiFactories.createDefaultUiFactory().createAboutHelper();
        // Registering this fragment as the builder's listener is how the About rows reach the
        // callbacks in this class.
        aboutHelper.setListener(this);
        ArrayList<AboutItem> items = aboutHelper.getRows();

        ListView list = layout.findViewById(R.id.list);
        list.setAdapter(new AboutAdapter(getActivity(), R.layout.refine_item_row, items));

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Return the dialog/activity to the clickable state (see also
        // {@link #onCopyrightsCancelled() #onTextViewerCancelled()}).
        busy = false;

        analytics.getAnalyticsTracker().trackScreen("About");
    }

    @Override
    public void sendFeedback() {
        if (!busy && isAdded()) {
            busy = true;

            // When consent requires it, a non-cancelable privacy alert comes first: OK composes
            // the feedback email and Cancel clears busy through onCancelClicked. Without the alert
            // the email is composed at once.
            if (consentManager.shouldShowPrivacyAlert()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.privacy_alert_support_feedback_title));
                builder.setMessage(getString(R.string.privacy_alert_support_feedback_body));

                builder.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {
                    EmailComposer emailComposer = new EmailComposer();
                    emailComposer.composeFeedbackEmail();
                });

                builder.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> onCancelClicked(dialog, which));

                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                EmailComposer emailComposer = new EmailComposer();
                emailComposer.composeFeedbackEmail();
            }
        }
    }

    @Override
    public void contactSupport(String email) {
        if (!busy && isAdded()) {
            busy = true;

            // Uses the same privacy gate as sendFeedback. On OK, or when no alert is needed, the
            // value goes through handleLink with the child support title, so a URL, an email
            // address or plain text each get their own handling.
            if (consentManager.shouldShowPrivacyAlert()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.privacy_alert_support_feedback_title));
                builder.setMessage(getString(R.string.privacy_alert_support_feedback_body));

                builder.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> onChildSupportConfirmed(email, dialog, which));

                builder.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> onChildSupportCancelled(dialog, which));

                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                handleLink(email, getString(R.string.about_child_support));
            }
        }
    }
}
