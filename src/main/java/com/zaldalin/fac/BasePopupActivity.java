/*
 * Activity base that shows itself as a dimmed popup on large screens and as a portrait-locked
 * full-screen activity elsewhere, setting the popup_activity layout in both cases. onCreate
 * chooses the mode. On large screens the popup size is recomputed after configuration changes, and
 * the slide-from-bottom transition is used both when opening and when finishing. showAsPopup is
 * static so other activities can reuse the same popup look.
 */
package com.zaldalin.fac;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldalin.fac.utils.device.ScreenUtils;
import com.shaw.wififinder.R;

/**
 * Creates an activity that can be displayed as a dialog on a large screen and as a full screen activity on a small screen
 */
public abstract class BasePopupActivity extends BaseTargetActivity {
	public static void showAsPopup(AppCompatActivity activity) {
        activity.getWindow().setFlags(LayoutParams.FLAG_DIM_BEHIND, LayoutParams.FLAG_DIM_BEHIND);
		Window window = activity.getWindow();
		LayoutParams params = SetupPopupDimensions(activity);
        params.alpha = 1.0f;
        params.dimAmount = 0.5f;
        window.setAttributes(params);
        // Touching outside the popup finishes the activity, much like cancelling a dialog.
        activity.setFinishOnTouchOutside(true);
	}
	
	private static LayoutParams SetupPopupDimensions(AppCompatActivity activity) {
		Window window = activity.getWindow();
		LayoutParams params = window.getAttributes();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		
		// Height is 4/5 of the shorter side and width is 4/7 of the longer side in either
		// orientation. On a 2560x1600 landscape display that gives 1280 high by 1462 wide
		// (10240/7, truncated).
		if (height < width) {				
			params.height = (height * 4/5);
			params.width = (width * 4/7);
		} else {
			params.height = (width * 4/5);
			params.width = (height * 4/7);
		}
		
		return params;
	}

	@Override
	public void finish() {
		// The transition is overridden right after super.finish(), so on large screens the slide
		// animation replaces the default closing one.
		super.finish();
		
        if (ScreenUtils.isLargeScreen())
        	overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if (ScreenUtils.isLargeScreen()) {
					LayoutParams params = SetupPopupDimensions(this);
					
					getWindow().setAttributes(params);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        if (ScreenUtils.isLargeScreen()) {
        	showAsPopup(this);
        	overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
        } else {
        	// Small screens are locked to portrait; only the large-screen popup follows rotation.
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        setContentView(R.layout.popup_activity);
	}
}
