package com.zaldalin.fac;

import android.util.Log;

import j.a.a;

/**
 * Only log error and assert items
 */
public final class ErrorOnlyTree extends a.b {
  @Override
  protected void j(int priority, String tag, String message, Throwable t) {
    // Every other priority is silently dropped.
    switch (priority) {
      case Log.ASSERT:
      case Log.ERROR:
        super.j(priority, tag, message, t);
        break;
    }
  }
}
