/*
 * Drives the entitlement screen. onCreate reads the force and registration flags, binds the views
 * and attaches an auth check fragment found or added by tag. When that check succeeds,
 * updateEntitlements builds one row per runner action, hands the rows and the done button to the
 * shared static runner, and runs it. If the Wi-Fi manager is not ready yet, the update waits for
 * the next onResume. Runner callbacks swap the header when an action is clicked, and may show a
 * failure dialog when all actions finish.
 */
package com.zaldalin.fac.entitlement.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldalin.fac.BaseActivity;
import com.zaldalin.fac.connect.AuthStatusWorkerFragment;
import com.zaldalin.fac.providers.AppDataStore;
import com.zaldalin.fac.providers.WifiManagerProvider;
import com.zaldalin.fac.entitlement.Cache;
import com.zaldalin.fac.entitlement.CacheTimer;
import com.zaldalin.fac.entitlement.EntitlementActionRunner;
import com.zaldalin.fac.entitlement.EntitlementManager;
import com.zaldalin.fac.entitlement.actions.EntitlementAction;
import com.zaldalin.fac.di.PlatformHelperHolder;
import com.zaldalin.fac.utils.device.ScreenUtils;
import com.shaw.wififinder.R;

import timber.log.Timber;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntitlementActivity extends BaseActivity
        implements View.OnClickListener,
        AuthStatusWorkerFragment.AuthStatusListener,
        EntitlementActionRunner.EntitlementActionClickListener,
        EntitlementActionRunner.EntitlementActionsCompletedListener {

    /**
     * These are the intent extra keys. Both flags read as false when the extra is missing.
     */
    private static final String FORCE_ENTITLEMENT_UPDATE = "force_entitlement_update";
    private static final String REGISTRATION_ENTITLEMENT_UPDATE = "reg_entitlement_update";

    /**
     * Static so that one runner, and the progress of its actions, survives the activity being
     * recreated; it is cleared when the activity is finished, when back is allowed, and on a new
     * intent.
     */
    private static EntitlementActionRunner runner;

    /**
     * Rows are keyed by localised name, so a second action with the same name replaces the first
     * in the map, although both rows are added to the container.
     */
    private Map<String, EntitlementActionView> mActionViewMap = new HashMap<>();
    private ViewGroup mEntitlementViewContainer;
    private TextView mTitle;
    private TextView mDescription;
    private ImageView mIcon;
    private Button mDoneButton;
    private ProgressBar mProgressBar;

    private boolean mForce;
    private boolean mRegistration;
    /**
     * Set when auth succeeds before the Wi-Fi manager is ready. onResume consumes it.
     */
    private boolean mReadyToUpdateEntitlements = false;

    private AuthStatusWorkerFragment mAuthCheckFragment;
    private EntitlementManager mEntitlementManager;
    Cache mEntitlementCache;

    /**
     * The no-argument form pulls the cache and manager from AppDataStore. The two-argument form
     * lets a caller supply its own.
     */
    public EntitlementActivity() {
        this(AppDataStore.getEntitlementCache(), AppDataStore.getEntitlementManager());
    }

    public EntitlementActivity(Cache cache, EntitlementManager entitlementManager) {
        mEntitlementCache = cache;
        mEntitlementManager = entitlementManager;
    }

    /**
     * A divider goes before every row except the first, so n actions give n-1 dividers. For
     * example, three actions produce row, divider, row, divider, row.
     */
    private void addActions(List<EntitlementAction> actionsList) {
        int index = 0;
        for (EntitlementAction action : actionsList) {
            EntitlementActionView view = new EntitlementActionView(this, action);
            mActionViewMap.put(action.getLocalisedName(), view);

            if (index >= 1) {
                View divider = LayoutInflater.from(this).inflate(R.layout.entitlement_action_row_divider, mEntitlementViewContainer, false);
                mEntitlementViewContainer.addView(divider);
            }
            mEntitlementViewContainer.addView(view);
            index++;
        }
    }

    public static Intent getIntent(Context context, boolean force) {
        return getIntent(context, force, false);
    }

    /**
     * For example, getIntent(ctx, true) gives force=true and registration=false.
     */
    public static Intent getIntent(Context context, boolean force, boolean registration) {
        Intent intent = new Intent(context, EntitlementActivity.class);
        intent.putExtra(FORCE_ENTITLEMENT_UPDATE, force);
        intent.putExtra(REGISTRATION_ENTITLEMENT_UPDATE, registration);
        return intent;
    }

    /**
     * Unlike the row icons, this uses the activity theme and no tint. A null vector leaves the
     * icon unchanged.
     */
    private void updateEntitlementIcon(int newIcon) {
        VectorDrawableCompat vector = VectorDrawableCompat.create(getResources(), newIcon, getTheme());
        if (vector != null) {
            mIcon.setImageDrawable(vector);
        }
    }

    /**
     * An existing runner is reused, so after recreation its progress is bound to the fresh rows.
     * The views are passed through WeakReferences, so the runner alone does not keep them
     * reachable. The accessibility announcement is posted 100 ms later on the current thread's
     * looper.
     */
    private void updateEntitlements() {
        if (runner == null) {
            runner = new EntitlementActionRunner(mForce);
        }
        addActions(runner.getEntitlementActions());
        runner.registerViews(new WeakReference<>(mDoneButton), new WeakReference<>(mActionViewMap));
        runner.run();
        runner.registerActionClickListener(this);
        runner.registerActionsCompletedListener(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mTitle.announceForAccessibility(getString(R.string.entitlement_onboarding_title));
                mDescription.announceForAccessibility(getString(R.string.entitlement_onboarding_description));
            }
        }, 100);

    }

    /**
     * Replaces the header title, description and icon with those of the clicked action.
     */
    @Override
    public void onActionClick(EntitlementAction action) {
        mTitle.setText(action.getLocalisedName());
        mDescription.setText(action.getDescription());
        updateEntitlementIcon(action.getIconResource());
    }

    /**
     * The failure dialog appears only for a registration run whose manager still reports that user
     * interaction is required.
     */
    @Override
    public void onActionsCompleted() {
        if (mRegistration && mEntitlementManager.requiresUserInteraction()) {
            new EntitlementUpdateFailureDialogFragment()
                    .show(getSupportFragmentManager(), "EntitlementFailureDialogFragment");
        }
    }

    /**
     * The spinner is hidden either way. On failure, a dialog that cannot be cancelled finishes the
     * activity when OK is pressed.
     */
    @Override
    public void onAuthCheckComplete(boolean success) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (success) {
            if (WifiManagerProvider.getInstance().isReady()) {
                Timber.d("Updating entitlements straight away");
                updateEntitlements();
            } else {
                mReadyToUpdateEntitlements = true;
                Timber.d("Delaying entitlement update");
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(R.string.device_was_deauthorised_from_server);
            builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void onAuthCheckStarted() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back only works for a forced run. Otherwise the press is ignored and the done button is the
     * way out.
     */
    @Override
    public void onBackPressed() {
        if (mForce) {
            runner = null;
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.entitlement_done_button:
                finish();
                break;
        }
    }

    /**
     * Screens that are not large are locked to portrait.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!ScreenUtils.isLargeScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_entitlement);
        mForce = getIntent().getBooleanExtra(FORCE_ENTITLEMENT_UPDATE, false);
        mRegistration = getIntent().getBooleanExtra(REGISTRATION_ENTITLEMENT_UPDATE, false);

        mTitle = (TextView) findViewById(R.id.entitlement_onboarding_title);
        mDescription = (TextView) findViewById(R.id.entitlement_onboarding_description);
        mIcon = (ImageView) findViewById(R.id.entitlement_onboarding_logo);
        updateEntitlementIcon(R.drawable.entitlement_icon_onboarding);
        mDoneButton = (Button) findViewById(R.id.entitlement_done_button);
        mProgressBar = (ProgressBar) findViewById(R.id.auth_spinner);
        mDoneButton.setOnClickListener(this);

        mEntitlementViewContainer = (ViewGroup) findViewById(R.id.entitlement_views);
        mAuthCheckFragment = (AuthStatusWorkerFragment) getSupportFragmentManager().findFragmentByTag("auth_check_fragment");
        if (mAuthCheckFragment == null) {
            mAuthCheckFragment = new AuthStatusWorkerFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(mAuthCheckFragment, "auth_check_fragment")
                    .commit();
        } else {
            // A fragment found by tag, as after recreation, may already be authenticated. In that
            // case the rows are rebuilt at once instead of waiting for onAuthCheckComplete.
            if (mAuthCheckFragment.isAuthenticated()) {
                findViewById(R.id.auth_spinner).setVisibility(View.GONE);
                updateEntitlements();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each exit updates the entitlement state machine, resets the cache timer and drops the
        // runner; a recreation for a configuration change is no exit and keeps them.
        if (!isChangingConfigurations()) {
            mEntitlementManager.updateEntitlementStateMachine();
            CacheTimer.resetEntitlementCacheTimer();
            runner = null;
        }
    }

    /**
     * The new intent replaces the flags, clears the rows and drops the runner, then rebuilds
     * straight away without a new auth check.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mForce = intent.getBooleanExtra(FORCE_ENTITLEMENT_UPDATE, false);
        mRegistration = intent.getBooleanExtra(REGISTRATION_ENTITLEMENT_UPDATE, false);
        mEntitlementViewContainer.removeAllViews();
        runner = null;
        updateEntitlements();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before updating, so a deferred update runs only once.
        if (mReadyToUpdateEntitlements) {
            mReadyToUpdateEntitlements = false;
            Timber.d("Updating entitlements delayed");
            updateEntitlements();
        }
    }
}
