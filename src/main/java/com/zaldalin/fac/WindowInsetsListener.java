/*
 * Stateless singleton callback that hands each view and its insets to
 * SideMenuContainerActivity.applyWindowInsets and returns the same insets object unchanged.
 */
package com.zaldalin.fac;

import android.view.View;

import c.i.m.c0;

public final class WindowInsetsListener implements c.i.m.q {
  public static final WindowInsetsListener INSTANCE = new WindowInsetsListener();

  private WindowInsetsListener() {
  }

  @Override
  public final c0 a(View view, c0 insets) {
    SideMenuContainerActivity.applyWindowInsets(view, insets);
    return insets;
  }
}
