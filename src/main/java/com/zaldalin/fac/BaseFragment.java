/*
 * Base fragment that keeps a connectivity monitor, dataset manager and permission checker,
 * supplied by the DI holders through the no-argument constructor or passed in directly. It tracks
 * the host while it is a BaseActivity. Progress requests go to the host activity's indeterminate
 * progress, which is hidden whenever the fragment pauses or stops, so it doesn't stay on screen
 * after the fragment leaves view.
 */
package com.zaldalin.fac;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.zaldalin.fac.permission.PermissionChecker;
import com.zaldalin.fac.utils.network.ConnectivityMonitor;
import com.zaldalin.fac.di.ModelHolder;
import com.zaldalin.fac.di.PlatformHelperHolder;
import com.zaldalin.fac.di.SdkHolder;

import app.datasets.DatasetManager;

public class BaseFragment extends Fragment {
	protected final ConnectivityMonitor mConnectionChecker;
	protected final DatasetManager mHsfLibrary;
	protected final PermissionChecker mPermissionsManager;
	/**
	 * Set in onAttach only when the host is a BaseActivity and cleared in onDetach, so it is null
	 * outside attachment.
	 */
	protected BaseActivity mActivity = null;
	
	public BaseFragment() {
		this(PlatformHelperHolder.getPlatformHelper(), SdkHolder.getSdk(), ModelHolder.getModelStore());
	}
	
	@SuppressLint("ValidFragment")
  public BaseFragment(ConnectivityMonitor checker, DatasetManager library, PermissionChecker permissionsHelper) {
		mConnectionChecker = checker;
		mHsfLibrary = library;
    mPermissionsManager = permissionsHelper;
	}
	
	public BaseActivity getBaseActivity() {
		return mActivity;
	}
	
	/**
	 * Unlike getBaseActivity(), this casts getActivity() directly, so it needs an attached
	 * BaseActivity host.
	 */
	public void hideProgress() {
	  ((BaseActivity) getActivity()).hideIndeterminateProgress();
	}

  /**
   * Empty by default; subclasses override it.
   */
  public void onReady() {
  }

	public void showProgress(String title) {
	  ((BaseActivity) getActivity()).showIndeterminateProgress(title);
	}
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		
		if (activity instanceof BaseActivity)
			mActivity = (BaseActivity) activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		hideProgress();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		hideProgress();
    }
}
