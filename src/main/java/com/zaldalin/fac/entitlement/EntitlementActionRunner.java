/*
 * Builds a list of entitlement actions from the cached entitlements when constructed, then runs
 * them one after another and shows each one's progress on registered views. Each action's
 * completion or failure callback starts the next, so the sequence carries on past failures. When
 * all are done it shows the done button and notifies the completion listener. Per-action states
 * are kept by localised name, so a later registerViews call can repaint progress already made.
 * Views and the done button are held weakly, and registerViews must have been called before the
 * last action finishes, because the done-button reference is read then.
 */
package com.zaldalin.fac.entitlement;

import android.view.View;
import android.widget.Button;

import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.providers.AppDataStore;
import com.zaldalin.fac.entitlement.actions.EntitlementAction;
import com.zaldalin.fac.entitlement.actions.EntitlementActionFactory;
import com.zaldalin.fac.entitlement.actions.EntitlementActionStore;
import com.zaldalin.fac.entitlement.ui.EntitlementActionView;
import com.shaw.wififinder.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EntitlementActionRunner {
    private final Cache mEntitlementCache;
    private final EntitlementActionFactory mEntitlementActionFactory;
    private final EntitlementActionStore mEntitlementActionStore;

    /**
     * Filled only by the constructor, in the cache's entitlement order; mActionPerformedCount
     * indexes into it.
     */
    private List<EntitlementAction> mEntitlementActions = new LinkedList<>();
    private EntitlementActionClickListener mActionClickListener;
    private EntitlementActionsCompletedListener mActionsCompletedListener;
    private WeakReference<Button> mDoneButton;
    private WeakReference<Map<String, EntitlementActionView>> mActionViews;
    /**
     * Counts actions already started, not finished; it also bounds which entries registerViews
     * repaints.
     */
    private int mActionPerformedCount = 0;
    /**
     * Keyed by localised action name, the same key the view map uses, so two actions with one name
     * would share an entry.
     */
    private Map<String, EntitlementActionState> mActionStates = new HashMap<>();
    private final boolean mForce;
    /**
     * True from the first started action until the finishing branch runs; run() checks it to
     * ignore repeat calls during a sequence.
     */
    private boolean running = false;

    public EntitlementActionRunner(boolean force) {
        this(
            AppDataStore.getEntitlementCache(),
            AppDataStore.getEntitlementActionFactory(),
            AppDataStore.getEntitlementActionStore(),
            force
        );
    }

    public EntitlementActionRunner(Cache cache, EntitlementActionFactory factory, EntitlementActionStore store,
            boolean force) {
        mEntitlementCache = cache;
        mEntitlementActionFactory = factory;
        mEntitlementActionStore = store;
        mForce = force;

        // An entitlement yields an action only when its state is not NotEntitled and the factory
        // knows its type. It is then queued if forced, if the entitlement requires an update, or
        // if the store still requires the action. For example, with force false, an EAP
        // entitlement in EntitledExpectCredentials that does not require an update, and whose
        // action the store does not require, is skipped.
        for (Entitlement entitlement : mEntitlementCache.getEntitlements()) {
            EntitlementState state = entitlement.getEntitlementState();
            EntitlementAction entitlementAction = mEntitlementActionFactory.get(entitlement.getType());
            if (state != EntitlementState.NotEntitled && entitlementAction != null) {
                if (mForce || entitlement.requiresUpdate() || store.requiresAction(entitlementAction.getType())) {
                    mEntitlementActions.add(entitlementAction);
                }
            }
        }
    }

    /**
     * Starts the action at the counter, or finishes the run once every queued action has been
     * started and the last has reported back. With an empty list, the first call goes straight to
     * the finishing branch.
     */
    private void runNextAction() {
        if (mActionPerformedCount < mEntitlementActions.size()) {
            running = true;
            // Incremented before setup, so the counter already points at the next action if the
            // callbacks fire before setup returns.
            final EntitlementAction action = mEntitlementActions.get(mActionPerformedCount++);
            action.setup(new EntitlementAction.EntitlementOperationListener() {
                @Override
                public void onWorkStarted(EntitlementAction action) {
                    // The state is recorded even when no view is registered, so registerViews can
                    // repaint it later.
                    EntitlementActionState state = EntitlementActionState.working;
                    mActionStates.put(action.getLocalisedName(), state);
                    EntitlementActionView view = viewFor(action.getLocalisedName());
                    if (view != null) {
                        view.setState(state);
                    }
                    setActionClickListener(action, view);
                }

                @Override
                public void onWorkFailed(final EntitlementAction action) {
                    EntitlementActionState state = EntitlementActionState.failed;
                    mActionStates.put(action.getLocalisedName(), state);
                    EntitlementActionView actionView = viewFor(action.getLocalisedName());
                    if (actionView != null) {
                        actionView.setState(state);
                    }
                    // A failure does not stop the sequence: the next queued action starts at once,
                    // and nothing is saved to the store for the failed action.
                    runNextAction();
                }

                @Override
                public void onWorkComplete(final EntitlementAction action) {
                    EntitlementActionState state = EntitlementActionState.done;
                    // Only success is persisted to the action store; the failure path skips this
                    // call.
                    mEntitlementActionStore.saveActionSuccess(action.getType());
                    mActionStates.put(action.getLocalisedName(), state);
                    EntitlementActionView actionView = viewFor(action.getLocalisedName());
                    if (actionView != null) {
                        actionView.setState(state);
                    }
                    runNextAction();
                }
            });
        } else {
            // Reached when the counter equals the list size. Calling run() again after a finished
            // sequence comes straight back here, so the button is shown and the listener notified
            // once more.
            if (mDoneButton.get() != null) {
                mDoneButton.get().setVisibility(View.VISIBLE);
                mDoneButton.get()
                        .announceForAccessibility(AppContext.getAppContext()
                                .getString(R.string.entitlements_press_done_to_continue));
            }
            if (mActionsCompletedListener != null) {
                mActionsCompletedListener.onActionsCompleted();
            }
            running = false;
        }
    }

    private void setActionClickListener(final EntitlementAction action, View view) {
        // The view may be missing when no views are registered yet
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click listener must be registered before any click arrives, because it is
                // called without a null check.
                mActionClickListener.onActionClick(action);
            }
        });
    }

    /**
     * The parameter is named type, but every caller passes the localised name, which matches the
     * map's keys. Returns null when no views are registered or the map has been collected.
     */
    private EntitlementActionView viewFor(String type) {
        if (mActionViews != null && mActionViews.get() != null) {
            return mActionViews.get().get(type);
        }
        return null;
    }

    public List<EntitlementAction> getEntitlementActions() {
        return mEntitlementActions;
    }

    public void registerActionClickListener(EntitlementActionClickListener listener) {
        mActionClickListener = listener;
    }

    public void registerActionsCompletedListener(EntitlementActionsCompletedListener listener) {
        mActionsCompletedListener = listener;
    }

    public void registerViews(WeakReference<Button> doneButton,
            WeakReference<Map<String, EntitlementActionView>> buttons) {
        mDoneButton = doneButton;
        mActionViews = buttons;

        // Reattaches click handlers for every queued action, not only the started ones, so views
        // registered before run() are already clickable.
        if (mActionViews.get() != null && !mEntitlementActions.isEmpty()) {
            for (EntitlementAction action : mEntitlementActions) {
                setActionClickListener(action, mActionViews.get().get(action.getLocalisedName()));
            }
        }

        // Repaints the first mActionPerformedCount views from their recorded states, restoring
        // progress when views are registered after actions have started.
        if (mActionPerformedCount > 0) {
            if (mActionViews.get() != null) {
                for (int i = 0; i < mActionPerformedCount; i++) {
                    EntitlementAction action = mEntitlementActions.get(i);
                    EntitlementActionView view = mActionViews.get().get(action.getLocalisedName());
                    EntitlementActionState state = mActionStates.get(action.getLocalisedName());
                    view.setState(state);
                }
            }

            // Shows the done button only when the number of started actions equals the number of
            // registered views and no sequence is running. For example, three actions started,
            // three views and running false shows it.
            if (mActionPerformedCount == mActionViews.get().size() && !running) {
                if (mDoneButton.get() != null) {
                    mDoneButton.get().setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Starts the sequence only if none is in progress; calls made while actions are running do
     * nothing.
     */
    public void run() {
        if (!running) {
            runNextAction();
        }
    }

    public interface EntitlementActionClickListener {
        void onActionClick(EntitlementAction action);
    }

    public interface EntitlementActionsCompletedListener {
        void onActionsCompleted();
    }
}
