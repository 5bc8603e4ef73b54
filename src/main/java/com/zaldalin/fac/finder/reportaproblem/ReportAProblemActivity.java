/*
 * Hosts the report-a-problem form fragment and a headless worker fragment, and relays events
 * between them. Map and country-list callbacks push their values into the form fragment. A submit
 * from the form hides the keyboard, checks connectivity, shows a progress dialog and asks the
 * worker to send the feedback. The worker's result callback dismisses the progress and shows an
 * alert that closes the activity on success.
 */
package com.zaldalin.fac.finder.reportaproblem;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zaldalin.fac.BasePopupActivity;
import com.zaldalin.fac.finder.reportaproblem.views.ReportAProblemCountryListFragment;
import com.zaldalin.fac.finder.reportaproblem.views.ReportAProblemFragment;
import com.zaldalin.fac.finder.reportaproblem.views.ReportAProblemMapFragment;
import com.zaldalin.fac.finder.reportaproblem.views.ReportAProblemWorkerFragment;
import com.zaldalin.fac.utils.ProgressDialogHelper;
import com.zaldalin.fac.utils.keyboard.KeyboardUtils;
import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFCountry;

/**
 * Container activity for the report-a-problem screen.
 */

public class ReportAProblemActivity extends BasePopupActivity 
		implements ReportAProblemMapFragment.OnMapUpdatedListener, 
		ReportAProblemCountryListFragment.OnCountrySelectedListener,
		ReportAProblemFragment.OnSubmitListener,
		ReportAProblemWorkerFragment.OnFeedbackSubmittedListener {
    
    private ReportAProblemFragment mReportAProblemFragment;
    private ReportAProblemWorkerFragment mReportAProblemWorkerFragment;
	
	@Override
	public void onCountrySelected(HSFCountry country) {
		// The form fragment is only assigned in onCreate, so this guards against callbacks that
		// arrive before then.
		if (mReportAProblemFragment != null) {
			mReportAProblemFragment.setCountry(country);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A fresh form fragment is created on every onCreate, including recreation, and replaces
		// whatever occupies the container.
		mReportAProblemFragment = new ReportAProblemFragment();
		FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, mReportAProblemFragment);
        ft.commit();

        // Looking the worker up by tag first keeps an existing worker instead of adding a second
        // one; the tag must match the one passed to add below.
        mReportAProblemWorkerFragment = (ReportAProblemWorkerFragment)fm.findFragmentByTag("rap_worker_fragment");
        if (mReportAProblemWorkerFragment == null) {
        	mReportAProblemWorkerFragment = new ReportAProblemWorkerFragment();
        	ft = fm.beginTransaction();
        	ft.add(mReportAProblemWorkerFragment, "rap_worker_fragment");
        	ft.commit();
        }
        
	}
	
	@Override
	public void onFeedbackSubmitted(final boolean success) {
		// Dismissed first because both the worker's callback and the immediate failure in
		// onSubmitFeedback arrive here after showProgress was called.
		ProgressDialogHelper.getInstance().dismiss();

        // show alert.
        // Build the dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// With cancel disabled, OK is the only way to close the dialog, so a successful submit
		// always ends in finish().
		builder.setCancelable(false);
		builder.setMessage( (success) ? R.string.rap_submit_success_message : R.string.rap_submit_failure_message );
		builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (success) {
					// success, close the RAP modal.
					finish();
				} else {
					dialog.cancel(); // and do nothing.
				}
			}
			
		});
		builder.create().show();
	}
	
	@Override
	public void onMapUpdated(double latitude, double longitude) {
		if (mReportAProblemFragment != null) {
			mReportAProblemFragment.setMapPosition(latitude, longitude);
		}
	}

	@Override
	public void onSubmitFeedback(String feedback) {
		// hide the keyboard when the Submit button is clicked.
		KeyboardUtils.hideKeyboard(this);
		
		// start progress dialog, worker thread.
		if (mConnectionChecker.isConnected()) {
			// start the progress dialog.
			ProgressDialogHelper.getInstance().showProgress(getString(R.string.rap_submitting_message), this);
	        // start worker thread. The callback onFeedbackSubmitted reports the result.
			if (!mReportAProblemWorkerFragment.submitFeedback(feedback)){
				// submission could not be started
				onFeedbackSubmitted(false);
			}
		} else {
			// When offline, no progress dialog is shown and the worker is never called; only the
			// failure message appears.
			showAlertDialog(getString(R.string.rap_submit_failure_message));
		}
	}

}
