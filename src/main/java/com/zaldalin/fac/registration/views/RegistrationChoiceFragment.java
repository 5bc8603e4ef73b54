/*
 * A dialog that offers three registration choices. "Register now" asks the injected BuildFlavor
 * for a RegistrationHandler and starts registration when it gets one. "Later" only closes the
 * dialog. "Already registered" sets the customer-registered flag on the shared settings and saves
 * them. The dialog reports its screen to the flavor's analytics tracker each time it resumes.
 */
package com.zaldalin.fac.registration.views;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zaldalin.fac.BaseDialogFragment;
import com.zaldalin.fac.devicereg.RegistrationHandler;
import com.zaldalin.fac.settings.SettingsManager;
import com.zaldalin.fac.di.SettingsHolder;
import com.zaldalin.fac.di.UiFactories;
import com.shaw.wififinder.R;

import flavor.BuildFlavor;

public class RegistrationChoiceFragment extends BaseDialogFragment implements View.OnClickListener
{
    Button registerNowButton;
    Button registerLaterButton;
    Button alreadyRegisteredButton;
    private SettingsManager settings;
    private BuildFlavor analytics;

    /**
     * Android recreates fragments through the public no-argument constructor, so this path takes
     * its settings from SettingsHolder and its flavor from the default UI factory.
     */
    public RegistrationChoiceFragment()
    {
        this(SettingsHolder.getSettings(), UiFactories.createDefaultUiFactory());
    }

    /**
     * Values injected here are lost when the system recreates the fragment, because recreation
     * uses the no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public RegistrationChoiceFragment(SettingsManager settings, BuildFlavor analytics)
    {
        this.settings = settings;
        this.analytics = analytics;
    }

    /**
     * Runs only on the inflated layout. Each of the three ids must exist in it, or
     * setOnClickListener fails on a null view.
     */
    private void initWidgets(View view)
    {
        registerNowButton = view.findViewById(R.id.register_now_button);
        registerLaterButton = view.findViewById(R.id.register_later_button);
        alreadyRegisteredButton = view.findViewById(R.id.already_registered_button);

        registerNowButton.setOnClickListener(this);
        registerLaterButton.setOnClickListener(this);
        alreadyRegisteredButton.setOnClickListener(this);
    }

    //region boilerplate code

    @Override public void onClick(View v) {
        // Views are matched by id against the stored buttons. Any other view returns early, so the
        // dialog stays open.
        if (v.getId() == registerNowButton.getId())
        {
            // If the flavor returns no handler, nothing starts, but the dialog is still dismissed
            // below.
            RegistrationHandler helper = analytics.createRegistrationHandler(getBaseActivity());
            if (helper != null) {
                helper.startRegistration();
            }
        }
        else if (v.getId() == registerLaterButton.getId())
        {
            // only dismiss the dialog
        }
        else if (v.getId() == alreadyRegisteredButton.getId())
        {
            settings.setCustomerRegistered(true);
            // save writes the whole settings model, not just this flag.
            settings.save(getActivity());
        }
        else
        {
            return;
        }

        dismiss();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is passed, so the inflated root is not attached to the container here.
        View view = inflater.inflate(R.layout.registration_choice_layout, null);
        initWidgets(view);
        return view;
    }

    @Override public void onResume() {
        super.onResume();
        analytics.getAnalyticsTracker().trackScreen("Registration Choice");
    }

    //endregion boilerplate code
}
