/*
 * Draws the drawer toggle's hamburger or arrow icon and, while the badge is visible, a filled red
 * circle near its top-right corner. The setters change the color or the visibility and request a
 * redraw only when the value actually changes.
 */
package com.zaldalin.fac.utils.drawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

public class BadgeDrawable extends DrawerArrowDrawable {

    private boolean visible = true;
    private Paint paint;

    public BadgeDrawable(Context context) {
        super(context);

        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if(!visible) return;

        Rect bounds = getBounds();
        // For 100x100 bounds the circle is centered at (90, 10) with radius 20, so it reaches past
        // the top and right edges of the bounds.
        canvas.drawCircle(bounds.width() * 0.9f, bounds.height() * 0.1f, bounds.width() * 0.2f, paint);
    }

    public void setBadgeColor(int color) {
        if(paint.getColor() != color) {
            paint.setColor(color);
            invalidateSelf();
        }
    }

    public void setBadgeVisible(boolean visible) {
        if(this.visible != visible) {
            this.visible = visible;
            invalidateSelf();
        }
    }
}
