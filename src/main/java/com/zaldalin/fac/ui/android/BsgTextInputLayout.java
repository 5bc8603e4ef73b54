/*
 * Extends the material text input layout so that turning the counter or the error display off also
 * drops its indicator area when that area holds no views. The static block looks up
 * TextInputLayout's private mIndicatorArea field once, by reflection. Both setters call
 * clearEmptyIndicatorArea only after the superclass has done its own work.
 */
package com.zaldalin.fac.ui.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.google.android.material.textfield.TextInputLayout;

import timber.log.Timber;

import java.lang.reflect.Field;

public class BsgTextInputLayout extends TextInputLayout {
    private static final Field indicatorAreaField;

    static {
        Field indicatorAreaField1;
        try {
            Class<?> cls = TextInputLayout.class;
            indicatorAreaField1 = cls.getDeclaredField("mIndicatorArea");
            indicatorAreaField1.setAccessible(true);
        } catch (NoSuchFieldException ex) {
            // If the field is not found it stays null and clearEmptyIndicatorArea returns at once,
            // so both setters keep only the superclass behavior.
            indicatorAreaField1 = null;
            Timber.w(ex);
        }
        indicatorAreaField = indicatorAreaField1;
    }

    public BsgTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BsgTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void clearEmptyIndicatorArea() {
        if (indicatorAreaField == null) {
            return;
        }

        try {
            Object indicatorArea = indicatorAreaField.get(this);

            if (!(indicatorArea instanceof ViewGroup)) {
                return;
            }

            ViewGroup viewGroup = (ViewGroup) indicatorArea;

            // Only an empty area is set to null; if a counter or error view is still attached, the
            // area is kept.
            if (viewGroup.getChildCount() == 0) {
                indicatorAreaField.set(this, null);
            }
        } catch (IllegalAccessException ex) {
            Timber.w(ex);
        }
    }

    @Override
    public void setCounterEnabled(boolean enabled) {
        super.setCounterEnabled(enabled);

        if (!enabled) {
            clearEmptyIndicatorArea();
        }
    }

    @Override
    public void setErrorEnabled(boolean enabled) {
        super.setErrorEnabled(enabled);

        if (!enabled) {
            clearEmptyIndicatorArea();
        }
    }
}
