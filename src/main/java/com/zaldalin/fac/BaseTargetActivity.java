/*
 * Abstract subtype of BaseActivity that adds nothing; BaseDialogFragment checks for it to find its
 * host.
 */
package com.zaldalin.fac;

public abstract class BaseTargetActivity extends BaseActivity {
}
