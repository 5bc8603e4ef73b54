package com.zaldalin.fac.ui.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.shaw.wififinder.R;

/**
 * An EditText view that adds a clear button to the input field.
 * To add a listener on touch and focus changes, the following methods can be used
 *  setOnTouchListener(onTouchListener) and
 *  setOnFocusChangeListener(focusChangeListener)
 */
public class ClearableEditText extends TextInputEditText
        implements View.OnTouchListener, View.OnFocusChangeListener {

    private Drawable clearIcon;
    private OnFocusChangeListener focusChangeListener;
    private OnTouchListener touchListener;

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        Drawable wrapDrawable = VectorDrawableCompat.create(context.getResources(),
                R.drawable.edit_button_clear, null);
        DrawableCompat.setTint(wrapDrawable, getCurrentHintTextColor());
        clearIcon = wrapDrawable;

        // Set the bounds of the clear icon and show it
        int clearIconWidth = clearIcon.getIntrinsicHeight();
        clearIcon.setBounds(0, 0, clearIconWidth, clearIcon.getIntrinsicHeight());
        // The icon is shown from the start, whether or not there is any text.
        setClearIconVisible(true);

        // super is called because the overrides below only store external listeners; this keeps
        // the view itself as the real listener.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
    }

    /**
     * Show or hide the clear icon to the EditText view
     *
     * @param hasInput True to show the clear icon; False to hide it
     */
    private void setClearIconVisible(boolean hasInput) {
        clearIcon.setVisible(hasInput, false);
        Drawable[] compoundDrawables = getCompoundDrawables();
        setCompoundDrawables(compoundDrawables[0],
                compoundDrawables[1],
                hasInput ? clearIcon : null,
                compoundDrawables[3]);
    }

    /**
     * Called when the focus state of the view changes
     *
     * @param view     The view whose state has changed
     * @param hasFocus The new focus state of the view
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(view, hasFocus);
        }
    }

    /**
     * Called when a touch event is dispatched to the view
     *
     * @param view  The view that was touched
     * @param event The MotionEvent object containing full information about the event
     * @return True if the listener has consumed the event; False otherwise
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean consumed = false;

        int x = (int) event.getX();

        // The hit area is the icon's intrinsic width inside the right padding, e.g. width 300,
        // padding 16 and icon 24 means x > 260.
        if (clearIcon.isVisible() &&
                x > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
            // Text and error are cleared only on ACTION_UP, while every event still goes on to the
            // external listener.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setError(null);
                this.setText("");
            }
        }

        if (touchListener != null) {
            consumed = touchListener.onTouch(view, event);
        }

        // Unless an external listener consumes it, false is returned so normal EditText touch
        // handling still runs.
        return consumed;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }
}
