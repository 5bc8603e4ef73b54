/*
 * Base dialog fragment holding a connectivity monitor, dataset manager and permission checker. The
 * no-argument constructor takes these from the DI holders; the other constructor accepts them
 * directly. The host is remembered when it is a BaseTargetActivity. On large screens the dialog
 * becomes a centred, dimmed, outside-cancelable window sized from the display, re-applied in
 * onResume and after configuration changes. It records a window height that subclasses read
 * through getWindowHeight. Every dismissal is reported to an optional CancelListener.
 */
package com.zaldalin.fac;

import timber.log.Timber;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;

import com.zaldalin.fac.permission.PermissionChecker;
import com.zaldalin.fac.utils.device.ScreenUtils;
import com.zaldalin.fac.utils.network.ConnectivityMonitor;
import com.zaldalin.fac.di.ModelHolder;
import com.zaldalin.fac.di.PlatformHelperHolder;
import com.zaldalin.fac.di.SdkHolder;
import com.shaw.wififinder.R;

import app.datasets.DatasetManager;

public class BaseDialogFragment extends DialogFragment {
	protected final ConnectivityMonitor mConnectionChecker;
	protected final DatasetManager mHSFLibrary;
	protected final PermissionChecker mPermissionsManager;
	protected BaseTargetActivity mBaseActivity = null;

	/**
	 * Called from onDismiss on every dismissal, not only on user cancels; set through
	 * setOnCancelledListener.
	 */
	protected SideMenuContainerActivity.CancelListener mCancelledListener;
	/**
	 * Written only by setWindowSize. On large screens it holds the larger of the computed dialog
	 * width and height; otherwise it holds the full display height in pixels. It is 0 until
	 * setWindowSize has succeeded.
	 */
	private int mWindowHeight;

	public BaseDialogFragment() {
		this(PlatformHelperHolder.getPlatformHelper(), SdkHolder.getSdk(), ModelHolder.getModelStore());
	}

	@SuppressLint("ValidFragment")
	public BaseDialogFragment(ConnectivityMonitor checker, DatasetManager library, PermissionChecker permissionChecker) {
		mConnectionChecker = checker;
		mHSFLibrary = library;
		mPermissionsManager = permissionChecker;
	}

	public Drawable createBrandTintedImage(int imageId) {
		return createTintedImage(imageId, R.color.brand_color);
	}

	/**
	 * Returns null when the fragment isn't added or the drawable can't be loaded. colorId is a
	 * color resource ID, not a color value. The drawable is wrapped before tinting so
	 * DrawableCompat can apply the tint.
	 */
	public Drawable createTintedImage(int imageId, int colorId) {
		Drawable result = null;

		if (isAdded()) {
			result = AppCompatResources.getDrawable(getContext(), imageId);
			if (result != null) {
				result = DrawableCompat.wrap(result);
				DrawableCompat.setTint(result, ContextCompat.getColor(getContext(), colorId));
			}
		}

		return result;
	}

  public BaseTargetActivity getBaseActivity() {
    return mBaseActivity;
  };

  public int getWindowHeight() {
    return mWindowHeight;
  }

	public boolean isXlarge() {
		return ScreenUtils.isLargeScreen();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Only large screens get the custom window animation; other screens keep the default one.
		if ((isXlarge()) && (getDialog() != null)) {
			getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		}

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

		if (activity instanceof BaseTargetActivity)
			mBaseActivity = (BaseTargetActivity) activity;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setWindowSize();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme);
	}

	/**
	 * Stops a retained dialog from being dismissed together with its view.
	 */
	@Override
	public void onDestroyView() {
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		mBaseActivity = null;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Notifies the listener first, then lets DialogFragment do its own dismissal handling.
		if (mCancelledListener != null)
			mCancelledListener.onCancel();

		super.onDismiss(dialog);
	}

	@Override
	public void onResume() {
		super.onResume();
		setWindowSize();
	}
	
	public void setOnCancelledListener(SideMenuContainerActivity.CancelListener listener) {
		this.mCancelledListener = listener;
	}
	
	/**
	 * Called from onResume and onConfigurationChanged, so the size follows rotation.
	 */
	protected void setWindowSize() {
		try {
			if ((isXlarge()) && (getDialog() != null)) {
				getDialog().getWindow().setGravity(Gravity.CENTER);

				WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				int height = metrics.heightPixels;
				int width = metrics.widthPixels;
				
				// Both branches take 4/5 of the shorter side for height and 4/7 of the longer side
				// for width, so the dialog keeps one size in either orientation. For a 1600x2560
				// portrait display: height = 1600*4/5 = 1280, and width = 2560*4/7 = 1462 after
				// integer division. mWindowHeight then becomes 1462.
				if (height < width) {				
					params.height = (height * 4/5);
					params.width = (width * 4/7);
				} else {
					params.height = (width * 4/5);
					params.width = (height * 4/7);
				}

        mWindowHeight = Math.max(params.height, params.width);

				params.alpha = 1.0f;
				params.dimAmount = 0.5f;

				getDialog().setCanceledOnTouchOutside(true);
				getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			
				getDialog().getWindow().setAttributes(params);
			} else {
        // Outside large screens the dialog is left as is; only the full display height of the host
        // activity is recorded.
        DisplayMetrics metrics = new DisplayMetrics();
        getBaseActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mWindowHeight = metrics.heightPixels;
      }

		} catch (Exception e) {
			// Any exception from either branch is only logged; the window keeps its previous
			// attributes and mWindowHeight keeps its previous value.
			Timber.e("Layout error");
		}
	}
}
