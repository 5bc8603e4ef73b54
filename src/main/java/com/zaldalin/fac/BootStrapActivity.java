/*
 * Launcher trampoline. It locks portrait, builds an intent for the build flavor's splash activity,
 * starts it and finishes itself, so it doesn't stay on the back stack. A launcher start or null
 * intent opens the splash with no extras; any other action forwards its action, data and extras.
 * The constructor asks the connectivity monitor to recheck as soon as the activity object is
 * created.
 */
package com.zaldalin.fac;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldalin.fac.utils.device.ScreenUtils;
import com.zaldalin.fac.utils.network.ConnectivityMonitor;
import com.zaldalin.fac.di.PlatformHelperHolder;
import com.zaldalin.fac.di.UiFactories;

import flavor.BuildFlavor;

public class BootStrapActivity extends AppCompatActivity {
  private final BuildFlavor mRouter;

  public BootStrapActivity() {
    this(UiFactories.createDefaultUiFactory(), PlatformHelperHolder.getPlatformHelper());
  }

  public BootStrapActivity(BuildFlavor router, ConnectivityMonitor checker) {
    mRouter = router;
    checker.recheck();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ScreenUtils.lockPortrait(this);

    Intent intent = getIntent();
    Intent destIntent = null;

    if (intent == null) {
      destIntent = new Intent(this, mRouter.getSplashActivity());
    } else {
      if (Intent.ACTION_MAIN.equals(intent.getAction())) {
        // A launcher start into a task that already has activities below this one just finishes,
        // returning the user to that task instead of restarting the splash flow.
        if (!isTaskRoot()) {
          finish();
          return;
        }

        destIntent = new Intent(this, mRouter.getSplashActivity());
      } else {
        destIntent = new Intent(intent.getAction(), intent.getData(), this, mRouter.getSplashActivity());
        destIntent.putExtras(intent);
      }
    }

    startActivity(destIntent);
    finish();
  }
}
