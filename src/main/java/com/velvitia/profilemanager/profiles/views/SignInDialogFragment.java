/*
 * Full-screen sign-in step for profile management with a toolbar back arrow and a login button,
 * which report false and true to the hosting activity's listener. The host drives the progress
 * state through showProgress and hideProgress. The signingIn flag remembers that state so that
 * onResume can reapply it to freshly created views. The instance is retained across configuration
 * changes, so the flag survives while the views are rebuilt.
 */
package com.velvitia.profilemanager.profiles.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.zaldalin.fac.BaseDialogFragment;
import com.zaldalin.fac.utils.profile.AnalyticsTracker;
import com.zaldalin.fac.di.UiFactories;
import com.shaw.wififinder.R;

import flavor.BuildFlavor;

public class SignInDialogFragment extends BaseDialogFragment {

    public interface OnSignInRequestListener {

        void onSignInRequested(boolean signIn);
    }

    private SignInDialogFragment.OnSignInRequestListener listener;

    /**
     * The only record of the progress state while the views are being rebuilt.
     */
    private boolean signingIn = false;

    private Button loginButton;

    private ProgressBar progressBar;

    private AnalyticsTracker analytics;


    public SignInDialogFragment(){
        this (UiFactories.createDefaultUiFactory());
    }

    @SuppressLint("ValidFragment")
    public SignInDialogFragment(BuildFlavor appFlavor){
        this.analytics = appFlavor.getAnalyticsTracker();
    }

    private void onBackClicked(View view) {

        if (listener != null) {
            listener.onSignInRequested(false);
        }
    }

    private void onLoginClicked(View view) {

        if (listener != null) {
            listener.onSignInRequested(true);
        }
    }

    /**
     * The flag is updated even when the fragment is not added, so a later onResume shows the right
     * state. The views are touched only while isAdded() is true.
     */
    public void hideProgress() {
        signingIn = false;
        if (isAdded()) {
            progressBar.setVisibility(View.GONE);
            loginButton.setTextColor(ContextCompat.getColor(requireContext(),R.color.white));
        }
    }

    /**
     * While progress shows, the button text takes the brand color; hideProgress sets it back to
     * white.
     */
    public void showProgress() {
        signingIn = true;
        if (isAdded()) {
            progressBar.setVisibility(View.VISIBLE);
            loginButton.setTextColor(ContextCompat.getColor(requireContext(),R.color.brand_color));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (SignInDialogFragment.OnSignInRequestListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnSignInRequestListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps signingIn and the analytics tracker when the activity is
        // recreated; the views are still inflated again in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null root, so no parent layout params are applied to the layout's root.
        View view = inflater.inflate(R.layout.profile_management_sign_in, null);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.profile_activity_title);
        toolbar.setNavigationIcon(R.drawable.ab_back_arrow);
        toolbar.setNavigationContentDescription(R.string.back_button);
        toolbar.setNavigationOnClickListener((sourceView) -> onBackClicked(sourceView));

        loginButton = view.findViewById(R.id.login_button);
        loginButton.setOnClickListener((sourceView) -> onLoginClicked(sourceView));
        progressBar = view.findViewById(R.id.login_progress);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the screen message each time the fragment resumes, then restores the progress
        // display from the flag.
        analytics.onMessage("Profile - Sign In");
        if (signingIn) {
            showProgress();
        } else {
            hideProgress();
        }
    }

}
