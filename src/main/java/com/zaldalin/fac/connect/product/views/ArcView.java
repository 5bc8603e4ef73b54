/*
 * Draws a square, ring-shaped usage gauge: a full background circle, a gradient progress arc
 * starting at the top, and an optional label showing the amount used as a duration or a data size.
 * The constructor reads colours, stroke widths, text size and animation step from XML attributes.
 * onMeasure squares the view, and onSizeChanged then computes the arc rectangle and builds the
 * paints, which depend on the measured size. Callers pass figures through setUsage, which turns
 * the used share into a target sweep in degrees, and then call refresh. Each onDraw grows the
 * drawn sweep by one step and schedules another frame until it reaches the target, so the arc and
 * its label count up together.
 */
package com.zaldalin.fac.connect.product.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.shaw.wififinder.R;
import com.zaldalin.fac.connect.product.DataFormatter;
import com.zaldalin.fac.connect.product.DurationFormatter;
import com.zaldalin.fac.connect.product.ProductInfoActivity;
import timber.log.Timber;

public class ArcView extends View {

    /**
     * Where onDraw puts the usage label: centred in the ring, pushed below the centre, or not
     * drawn; a null mode also draws nothing.
     */
    public static enum LabelMode {
        MIDDLE, LOW, NONE
    }

    private int viewHeight = 0;
    private int viewWidth = 0;
    private int strokeWidth = 20;
    private int trackColour = 0xAA000000;
    private int progressColour = 0xAA000000;
    private int backgroundColour = 0xAADDDDDD;
    private int textColour = 0xFF000000;
    private int backgroundStrokeWidth = 20;
    /**
     * Sweep in degrees drawn on the last frame; onDraw raises it toward maxSweep and
     * resetAnimation sets it back to 0.
     */
    private int currentSweep = 0;
    private int textSize = 20;
    private long usedAmount = 0;
    private long totalAmount = 0;
    /**
     * Target sweep in degrees set by setUsage, 0 to 360 while the used amount is within the total.
     */
    private int maxSweep = 0;
    private Paint progressPaint = new Paint();
    private Paint backgroundPaint = new Paint();
    private Paint textPaint = new Paint();
    private ProductInfoActivity.UsageSortMode usageUnit;
    private RectF arcBounds = new RectF();
    private LabelMode labelMode;
    /**
     * Degrees added per frame while animated; with the default 2, a 90 degree target takes 45
     * frames.
     */
    private int animationStep = 2;
    private boolean animated = true;
    private DurationFormatter durationFormatter;
    private DataFormatter dataSizeFormatter;

    /**
     * Constructor
     *
     * @param context: context object
     * @param attrs:   given attributes
     */
    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        durationFormatter = new DurationFormatter(context);
        dataSizeFormatter = new DataFormatter(context, 0, 0);
        currentSweep = 0;
        // The TypedArray obtained here is recycled inside applyAttributes, so nothing may read it
        // after this call.
        applyAttributes(context.obtainStyledAttributes(attrs, R.styleable.ProductInfoArc));
    }

    /**
     * Get attributes from XML
     *
     * @param a styled attributes of this view
     */
    private void applyAttributes(TypedArray a) {
        // The numeric arguments are positions in the ProductInfoArc styleable array; each read
        // falls back to the current field value, so the defaults above hold when an attribute is
        // missing. Dimensions are truncated to whole pixels.
        strokeWidth = (int) a.getDimension(2, strokeWidth);
        backgroundStrokeWidth = (int) a.getDimension(5, backgroundStrokeWidth);
        animationStep = a.getInt(3, animationStep);
        trackColour = a.getColor(1, trackColour);
        progressColour = a.getColor(0, progressColour);
        backgroundColour = a.getColor(4, backgroundColour);
        textSize = (int) a.getDimension(7, textSize);
        textColour = a.getColor(6, textColour);
        a.recycle();
    }

    /**
     * Create the progress arc Paint Object
     * Uses gradient from trackColour to progressColour
     * Similar for the text
     */
    private void createPaints() {
        // Runs from onSizeChanged because the gradient centre comes from the measured size; until
        // the first size change the paints keep their defaults.
        Matrix matrix = new Matrix();
        //gradient goes from 0 to 360*, so rotate back to 270
        matrix.postRotate(270, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        int[] colors = {trackColour, progressColour};
        float[] stops = {0, 1};
        // A SweepGradient starts at 3 o'clock; after the rotation its trackColour end lines up
        // with the arc start at the top, so the colour shifts toward progressColour as the sweep
        // grows clockwise.
        SweepGradient sweepGradient = new SweepGradient(getMeasuredWidth() / 2, getMeasuredHeight() / 2, colors, stops);
        sweepGradient.setLocalMatrix(matrix);
        //Arcs use the stroke attribute of the paint, progress colour first, then background colour
        progressPaint.setShader(sweepGradient);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(backgroundColour);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(backgroundStrokeWidth);
        //Set up text info
        textPaint.setColor(textColour);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
    }

    /**
     * Set the arcBounds Rectangle
     */
    private void computeBounds() {
        // Largest square that fits: the spare length on the longer side is split evenly, then the
        // rectangle is inset by strokeWidth on every side. Example: a 300x200 view, no padding,
        // stroke 20 gives d=200, 50 px spare on each side horizontally, and bounds 70,20 to
        // 230,180, a 160 px square.
        int d = Math.min(viewWidth, viewHeight);
        final int widthMinusCircle = viewWidth - d;
        final int heightMinusCircle = viewHeight - d;
        final int paddingLeft = getPaddingLeft() + widthMinusCircle / 2;
        final int paddingRight = getPaddingRight() + widthMinusCircle / 2;
        final int paddingTop = getPaddingTop() + heightMinusCircle / 2;
        final int paddingBottom = getPaddingBottom() + heightMinusCircle / 2;

        final int width = getWidth();
        final int height = getHeight();

        float left = paddingLeft + strokeWidth;
        float top = paddingTop + strokeWidth;
        float right = width - paddingRight - strokeWidth;
        float bottom = height - paddingBottom - strokeWidth;

        arcBounds = new RectF(left, top, right, bottom);
    }

    public void resetAnimation() {
        Timber.d("resetAnimation called");
        // Only rewinds the sweep; a redraw must still be requested, for example through refresh,
        // to restart the count-up.
        currentSweep = 0;
    }

    public void setUsage(long usedAmount, long totalAmount, LabelMode labelMode, ProductInfoActivity.UsageSortMode usageUnit) {
        this.usedAmount = usedAmount;
        this.totalAmount = totalAmount;
        this.labelMode = labelMode;
        this.usageUnit = usageUnit;
        // The sweep is rounded up, so any positive use shows at least one degree. Example: 1 of 7
        // units gives 360 × 0.142857 = 51.43, drawn as 52 degrees. A zero or negative total gives
        // 0.
        this.maxSweep = (totalAmount > 0) ? (int) Math.ceil(360f * ((float) usedAmount / totalAmount)) : 0;
    }

    public void refresh() {
        // postInvalidate queues the redraw on the UI thread, so this may be called from other
        // threads.
        this.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //slowly increase currentSweep until it reaches maxSweep
        currentSweep = (animated) ? currentSweep + animationStep : maxSweep;
        // Clamping stops the last step from overshooting: with step 2 and target 45 the frames run
        // 2, 4, ... 44, 45. It also pulls the sweep down when a smaller target is set.
        if (currentSweep > maxSweep) currentSweep = maxSweep;
        //Draw the arc
        canvas.drawArc(arcBounds, 360, 360, false, backgroundPaint);
        // 270 degrees is the top of the circle, since Canvas angles run clockwise from 3 o'clock.
        canvas.drawArc(arcBounds, 270, currentSweep, false, progressPaint);
        //calculate usage text
        final float fractionalCompletion = (maxSweep == 0) ? 1f : ((float) currentSweep / (float) maxSweep);
        final long amount = (long) ((float) usedAmount * fractionalCompletion);//amount is in seconds or bytes

        String text = "";
        // With no total the label stays empty; a usageUnit other than TIME or DATA also leaves it
        // empty.
        if (this.totalAmount != 0) {
            if (usageUnit == ProductInfoActivity.UsageSortMode.TIME) {
                text = durationFormatter.format(amount);

            } else if (usageUnit == ProductInfoActivity.UsageSortMode.DATA) {
                // Bytes become mebibytes by dividing by 1024 squared, e.g. 3,145,728 bytes give
                // 3.0.
                final float amountInMB = ((float) amount / (1024f * 1024f));
                text = dataSizeFormatter.format(amountInMB);
            }
        }
        //draw low/mid status text
        final float descent = textPaint.descent() - textPaint.ascent();
        // ascent is negative, so descent minus ascent is the full text height; half of it minus
        // the descent is how far the baseline must sit below y for the glyphs to be centred on y.
        final float descentAdjust = (descent / 2) - textPaint.descent();
        float x = 0;
        float y = 0;
        if (this.labelMode == LabelMode.MIDDLE) {
            x = (getWidth() / 2) - (textPaint.measureText(text) / 2);
            y = (getHeight() / 2) + descentAdjust;
            canvas.drawText(text, x, y, textPaint);
        } else if (this.labelMode == LabelMode.LOW) {
            x = (getWidth() / 2) - (textPaint.measureText(text) / 2);
            // Four times the centring offset places the label well below the ring's centre.
            y = (getHeight() / 2) + descentAdjust * 4;
            canvas.drawText(text, x, y, textPaint);
        }
        // Schedules frames until the target is reached; when not animated the sweep already equals
        // the target, so no further frame is queued.
        if (this.currentSweep < this.maxSweep) {
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shrinks the measured size to a square content area plus padding. Example: 400x300
        // measured with 10 px padding all round gives 380x280 inside, so both sides become 280 +
        // 20 = 300.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //create square frame using minimum available size
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int paddingWidth = width - this.getPaddingLeft() - this.getPaddingRight();
        int paddingHeight = height - this.getPaddingTop() - this.getPaddingBottom();
        int circleSize = (paddingWidth > paddingHeight) ? paddingHeight : paddingWidth;
        setMeasuredDimension(circleSize + this.getPaddingLeft() + this.getPaddingRight(), circleSize + this.getPaddingTop() + this.getPaddingBottom());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Bounds and paints both need the new size before the invalidate below redraws.
        computeBounds();
        createPaints();
        this.invalidate();
    }

    public void setAnimation(boolean animation) {
        Timber.d("set Animation called: %s", Boolean.toString(animation));
        // Takes effect on the next onDraw; false jumps straight to the target sweep.
        this.animated = animation;
    }
}
