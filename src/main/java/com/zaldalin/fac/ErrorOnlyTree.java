/*
 * Timber tree that passes only ERROR and ASSERT messages to the debug tree's logcat output and
 * silently drops every lower priority.
 */
package com.zaldalin.fac;

import android.util.Log;

import timber.log.Timber;

/**
 * Only log error and assert items
 */
public final class ErrorOnlyTree extends Timber.DebugTree {
  @Override
  protected void log(int priority, String tag, String message, Throwable t) {
    switch (priority) {
      case Log.ASSERT:
      case Log.ERROR:
        super.log(priority, tag, message, t);
        break;
    }
  }
}
