/*
 * Draws a gauge: a thick open arc whose coloured part follows a progress value, with a non-linear
 * scale labelled 1, 5, 10, 30 and 50, plus the value, suffix, unit and bottom texts. The
 * constructor reads the ArcProgress styled attributes into fields and then builds the paints.
 * Setters store a value and call invalidate, which this class overrides to rebuild the paints
 * before asking for a redraw. onDraw computes the oval bounds and arcBottomHeight, then calls
 * drawScale, which reads them. It also maps progress to a sweep angle through
 * calculateFinishedSweepAngle and draws the texts only while progress is zero or more.
 */
package com.pelrono.nce.ui.components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.pelrono.common.configuration.Constants;
import com.pelrono.nce.R;
import com.pelrono.nce.ui.components.views.TypeFaceProvider;

import java.math.BigDecimal;
import java.util.Locale;

public class ArcView extends View {

    @SuppressWarnings("unused")
    private static final String TAG = "ArcView";

    /**
     * drawScale measures this string with the label paint and uses its width as the unit for tick
     * lengths and for the gap between a tick and its label.
     */
    private static final String TEXT_SPACE = "--";
    private static final float degreesPerNick = 60;
    private static final int minDegrees = 0;
    private static final int maxDegrees = 90;
    private int totalNicks = 5;
    private static final int centerDegree = 40;

    private RectF finishedOuterRect = new RectF();
    private RectF unfinishedOuterRect = new RectF();

    private Paint paint;
    protected Paint textPaint;
    private RectF rectF = new RectF();
    private RectF rimRect;
    private RectF scaleRect;
    private Paint scalePaint;
    private float strokeWidth;
    private float suffixTextSize;
    private String bottomText;
    private float bottomTextSize;
    private String unitText;
    private float unitTextSize;
    /**
     * A negative progress hides every text in onDraw, which draws them only for progress >= 0;
     * animateZero also animates down to this value.
     */
    private float progress = -5;
    private int max;
    private int finishedStrokeColor;
    private int unfinishedStrokeColor;
    private float arcAngle;
    private String suffixText = "%";
    private float suffixTextPadding;

    private final int default_unit_color = Color.BLACK;

    /**
     * onDraw divides (view height minus bottom text height) by this value to get the bottom text
     * baseline, so a larger value moves the bottom text up.
     */
    private float baseLineOffset = 1.3F;
    /**
     * Field initializers run after the View super constructor has returned, so getResources()
     * already works here.
     */
    private final int default_finished_color = getResources()
            .getColor(R.color.finishedArcColor);

    private final int default_unfinished_color = getResources().getColor(
            R.color.unfinishedArcColor);
    private final int default_text_color = getResources().getColor(
            R.color.blackHPEcolor);
    private final float default_suffix_text_size = 0;
    /**
     * Divisor for the value text baseline: with a view height of 300 and a text height sum of -20,
     * the baseline is 320 / 1.8, about 177.8.
     */
    private final float default_progress_numbers_height = 1.8F;
    private final float default_suffix_padding = 0;
    private final float default_bottom_text_size = 0;
    private float default_stroke_width = 150.0f;
    private final float scalePosition = 0.1f;
    private final String default_suffix_text = "";
    /**
     * With max 50, the last range of calculateFinishedSweepAngle ends exactly at the right-hand
     * "50" label.
     */
    private final int default_max = 50;
    /**
     * 288 degrees leaves a 72 degree gap at the bottom of the circle, 36 degrees on each side;
     * onDraw calls this half gap "angle".
     */
    private final float default_arc_angle = 288.0f;
    private float default_text_size = 30.0f;
    private float default_scale_mark_text_size = 8.0f;
    private final int min_size = 0;
    /**
     * Set at the start of each onDraw and read by drawScale, so it only holds a valid value once
     * onDraw has run.
     */
    private float arcBottomHeight;
    private int textColor;
    private float textSize;
    private float progressNumbersHeight;
    private Context context;
    private boolean showScaleMarks;
    private boolean showProgress;
    private float scaleMarkTextSize;
    private boolean default_show_scale_marks = true;
    private boolean default_show_progress = true;
    private int unitTextColor;
    private static final String INSTANCE_STATE = "saved_instance";
    private static final String INSTANCE_STROKE_WIDTH = "stroke_width";
    private static final String INSTANCE_SUFFIX_TEXT_SIZE = "suffix_text_size";
    private static final String INSTANCE_SUFFIX = "suffix";
    private static final String INSTANCE_BOTTOM_TEXT_SIZE = "bottom_text_size";
    private static final String INSTANCE_BOTTOM_TEXT = "bottom_text";
    private static final String INSTANCE_TEXT_SIZE = "text_size";
    private static final String INSTANCE_TEXT_COLOR = "text_color";
    private static final String INSTANCE_PROGRESS = "progress";
    private static final String INSTANCE_MAX = "max";
    private static final String INSTANCE_FINISHED_STROKE_COLOR = "finished_stroke_color";
    private static final String INSTANCE_UNFINISHED_STROKE_COLOR = "unfinished_stroke_color";
    private static final String INSTANCE_ARC_ANGLE = "arc_angle";
    private static final String INSTANCE_SUFFIX_TEXT_PADDING = "suffix_text_padding";

    /**
     * Each shorter constructor delegates down to the three-argument one, which does the setup; the
     * context assignment after the call repeats what that constructor already stored.
     */
    public ArcView(Context context) {
        this(context, null);
        this.context = context;
    }

    public ArcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;

    }

    public ArcView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // The ArcProgress styleable supplies every attribute that initByAttributes reads; any
        // attribute missing from the XML falls back to the defaults passed there.
        final TypedArray attributes = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.ArcProgress,
                        defStyle, 0);

        initByAttributes(attributes);

        // The TypedArray has to be recycled once all values are copied into fields, so
        // initByAttributes must not keep a reference to it.
        attributes.recycle();
        // The paints are built last, so they pick up the colours, sizes and stroke width that were
        // just read.
        initPainters();
    }

    /**
     * setMax and setProgress run in the middle of this method and each one calls invalidate, which
     * rebuilds the paints from fields not yet read; the constructor's final initPainters call
     * replaces those early paints.
     */
    protected void initByAttributes(TypedArray attributes) {

        finishedStrokeColor = attributes.getColor(
                R.styleable.ArcProgress_arc_finished_color,
                default_finished_color);
        unfinishedStrokeColor = attributes.getColor(
                R.styleable.ArcProgress_arc_unfinished_color,
                default_unfinished_color);
        unitTextColor = attributes.getColor(
                R.styleable.ArcProgress_arc_unit_text_color, default_unit_color);
        showProgress = attributes.getBoolean(
                R.styleable.ArcProgress_arc_show_progress, default_show_progress);
        textColor = attributes.getColor(
                R.styleable.ArcProgress_arc_text_color, default_text_color);
        textSize = attributes.getDimension(
                R.styleable.ArcProgress_arc_text_size, default_text_size);
        scaleMarkTextSize = attributes.getDimension(
                R.styleable.ArcProgress_arc_scale_mark_size, default_scale_mark_text_size);
        arcAngle = attributes.getDimension(
                R.styleable.ArcProgress_arc_angle, default_arc_angle);
        // setMax ignores values of zero or below, so a non-positive attribute leaves max at its
        // field default of 0.
        setMax(attributes.getInt(R.styleable.ArcProgress_arc_max,
                default_max));
        // The -5 default keeps the texts hidden until a real progress is set; setProgress also
        // rounds the value to two decimals.
        setProgress(attributes.getInt(
                R.styleable.ArcProgress_arc_progress, -5));
        progressNumbersHeight = attributes.getFloat(
                R.styleable.ArcProgress_arc_numbers_height, default_progress_numbers_height);
        strokeWidth = attributes.getDimension(
                R.styleable.ArcProgress_arc_stroke_width,
                default_stroke_width);
        showScaleMarks = attributes.getBoolean(
                R.styleable.ArcProgress_arc_show_scale_marks, default_show_scale_marks);
        suffixTextSize = attributes.getDimension(
                R.styleable.ArcProgress_arc_suffix_text_size,
                default_suffix_text_size);
        // A missing or empty suffix attribute becomes the empty default, so onDraw never gets a
        // null suffix from here.
        suffixText = TextUtils.isEmpty(attributes
                .getString(R.styleable.ArcProgress_arc_suffix_text)) ? default_suffix_text
                : attributes.getString(R.styleable.ArcProgress_arc_suffix_text);
        suffixTextPadding = attributes.getDimension(
                R.styleable.ArcProgress_arc_suffix_text_padding,
                default_suffix_padding);
        // The attribute comes in pixels; the size is kept in dp, as onDraw scales it.
        bottomTextSize = attributes.getDimension(
                R.styleable.ArcProgress_arc_bottom_text_size,
                default_bottom_text_size) / getResources().getDisplayMetrics().density;
        // Null when the attribute is absent; onDraw tests it with TextUtils.isEmpty before
        // drawing.
        bottomText = attributes
                .getString(R.styleable.ArcProgress_arc_bottom_text);

        unitText = attributes.getString(R.styleable.ArcProgress_arc_unit_text);
    }

    /**
     * Called from the constructor and from every invalidate, so the paints always reflect the
     * current field values and any change onDraw made to them is reset.
     */
    protected void initPainters() {
        textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        // TypeFaceProvider loads the font from the given asset path for the value, suffix, unit
        // and bottom texts.
        textPaint.setTypeface(TypeFaceProvider.getTypeFace(context,
                "fonts/Metric_Regular.otf"));
        textPaint.setAntiAlias(true);

        paint = new Paint();
        // onDraw sets this paint's colour again before each arc, so this initial colour is never
        // what ends up drawn.
        paint.setColor(default_unfinished_color);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // Butt caps end each stroke flat at its exact start and end angles, so the finished arc
        // does not spill past the value it shows.
        paint.setStrokeCap(Paint.Cap.BUTT);

        // The scale bounds
        rimRect = new RectF(scalePosition, scalePosition, 1.0f - scalePosition,
                1.0f - scalePosition);
        scaleRect = new RectF();
        scaleRect.set(rimRect.left + scalePosition, rimRect.top
                        + scalePosition, rimRect.right - scalePosition,
                rimRect.bottom - scalePosition);

        scalePaint = new Paint();
        scalePaint.setStyle(Paint.Style.STROKE);
        // Color of the ticks
        scalePaint.setColor(Color.BLACK);
        // Stroke width of the ticks
        scalePaint.setStrokeWidth(1.0f);
        // Enable anti-alias
        scalePaint.setAntiAlias(true);
        // A text size of 1 matches those unit coordinates.
        scalePaint.setTextSize(1);
        scalePaint.setTypeface(Typeface.SANS_SERIF);
        scalePaint.setTextScaleX(0.8f);
        scalePaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Mutable 2D point with double coordinates, used as the input of drawMarkWithUnitVector.
     */
    class MyTuple {
        double x;
        double y;

        MyTuple() {
        }

        MyTuple(double _x, double _y) {
            x = _x;
            y = _y;
        }

        public double getX() {
            return x;
        }

        public void setX(double x) {
            this.x = x;
        }

        public double getY() {
            return y;
        }

        public void setY(double y) {
            this.y = y;
        }
    }

    /**
     * Takes the unit direction of start to end and its perpendicular, then finds two segments of
     * the given length that begin d away from start, one on each side. Example: start (0,0), end
     * (0,10), d 2, length 3 gives dx 0, dy 1, one segment from (2,0) to (5,0) and one from (-2,0)
     * to (-5,0).
     */
    public void drawMarkWithUnitVector(MyTuple start, MyTuple end, float length, float d, Canvas canvas) {

        // When start equals end, lineLen is 0 and both unit components become NaN.
        double lineLen = Math.sqrt((end.x - start.x) * (end.x - start.x) + (end.y - start.y) * (end.y - start.y));
        double dx = (end.x - start.x) / lineLen;
        double dy = (end.y - start.y) / lineLen;

        // (dy, -dx) is the direction turned by 90 degrees, so these points lie off the line and
        // not along it.
        final double xMarkBegin = start.x + d * dy;
        final double yMarkBegin = start.y + d * -dx;

        final double xMarkEnd = start.x + (d + length) * dy;
        final double yMarkEnd = start.y + (d + length) * -dx;

        // Subtracting the same offsets mirrors the first segment to the other side of the line.
        final double xMarkBegin2 = start.x - d * dy;
        final double yMarkBegin2 = start.y - d * -dx;

        final double xMarkEnd2 = start.x - (d + length) * dy;
        final double yMarkEnd2 = start.y - (d + length) * -dx;
    }

    /**
     * Counts up from 0 to the target, so each call starts the fill from empty rather than from the
     * current progress.
     */
    public void animateProgress(float percentage, int duration) {
        final ValueAnimator percentageAnimator = new ValueAnimator();
        percentageAnimator.setDuration(duration);
        percentageAnimator
                .setInterpolator(new AccelerateDecelerateInterpolator());
        percentageAnimator.setFloatValues(0, percentage);
        percentageAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(
                            ValueAnimator animation) {
                        // Each frame goes through setProgress, so the animated value is rounded to
                        // two decimals and a redraw is requested.
                        setProgress((Float) animation.getAnimatedValue());
                    }
                });
        percentageAnimator.start();

    }

    public float getBaseLineOffset() {
        return baseLineOffset;
    }

    public void setBaseLineOffset(float baseLineOffset) {
        this.baseLineOffset = baseLineOffset;
    }

    /**
     * Counts down from the given value to -5; once it goes below 0, onDraw stops drawing the
     * texts.
     */
    public void animateZero(float percentage, int duration) {
        final ValueAnimator percentageAnimator = new ValueAnimator();
        percentageAnimator.setDuration(duration);
        percentageAnimator
                .setInterpolator(new AccelerateDecelerateInterpolator());
        percentageAnimator.setFloatValues(percentage, -5);
        percentageAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(
                            ValueAnimator animation) {
                        setProgress((Float) animation.getAnimatedValue());
                    }
                });
        percentageAnimator.start();

    }

    /**
     * Does not call invalidate, so the new value is used the next time onDraw runs.
     */
    public void setProgressNumbersHeight(float height) {
        progressNumbersHeight = height;
    }

    public void showProgress(boolean shouldShow) {
        showProgress = shouldShow;
        invalidate();
    }

    /**
     * Maps a nick index to a degree near centerDegree. With totalNicks 5, indexes from 2 up become
     * negative: 0 gives 40, 1 gives 42, 2 gives 34, 3 gives 36 and 4 gives 38.
     */
    private int nickToDegree(int nick) {
        // Nicks past the middle wrap to negative offsets around the center degree
        final int mappedNick = nick >= totalNicks / 2 ? nick - totalNicks : nick;

        return mappedNick * 2 + centerDegree;
    }

    /**
     * Draws five ticks with labels at 180, 225, 270, 315 and 0 degrees of the arc, matching where
     * calculateFinishedSweepAngle puts the values 1, 5, 10, 30 and 50. It depends on rectF and
     * arcBottomHeight, which onDraw sets first.
     */
    private void drawScale(final Canvas canvas) {
        canvas.save();

        final Paint p = new Paint();
        p.setColor(Color.GRAY);
        p.setStrokeWidth(2f);

        // Paint for the scale labels
        final Paint clockScalePaint = new Paint();
        clockScalePaint.setColor(Color.GRAY);
        clockScalePaint.setTextSize(scaleMarkTextSize);
        clockScalePaint.setTextAlign(Paint.Align.CENTER);

        // Half width and half height of the oval, used as the ellipse semi-axes for the diagonal
        // ticks.
        double lra = rectF.width() / 2;
        double tba = rectF.height() / 2;
        // The label font's descent sets the top label's baseline above the arc and centres the
        // side labels on the centre line.
        float fontOffset = clockScalePaint.descent();

        float top = rectF.top - strokeWidth - fontOffset;
        // The vertical position of the diagonal ticks uses the absolute difference between this
        // tenth of the view height and arcBottomHeight.
        int markerStopLength = getHeight() / 10;

        // 1/8 and 7/8
        float left = (float) (lra * Math.cos(Math.PI / 4));
        float bottom = (float) (tba * Math.sin(Math.PI / 4));

        float leftLine = rectF.left + left;
        float rightLine = leftLine + rectF.width() / 2;
        // The diagonal tick starts at the ellipse's sine offset raised by that difference; its
        // other end moves one TEXT_SPACE width out and up.
        float heightLine = bottom - Math.abs(markerStopLength - arcBottomHeight);

        float labelLine = leftLine + rectF.width() / 2;

        canvas.drawLine(rightLine, heightLine, labelLine + clockScalePaint.measureText(TEXT_SPACE), bottom - clockScalePaint.measureText(TEXT_SPACE) - Math.abs(markerStopLength - arcBottomHeight), p);
        // The "30" label sits two TEXT_SPACE widths plus 5dp to the right of the tick start, and
        // 4dp above the tick's outer end.
        canvas.drawText("30", rectF.left + left + rectF.width() / 2 + clockScalePaint.measureText(TEXT_SPACE) * 2 + dpToPx(5f),
                bottom - clockScalePaint.measureText(TEXT_SPACE) - Math.abs(markerStopLength - arcBottomHeight) - dpToPx(4f), clockScalePaint);

        // 3/8
        left = (float) (lra * Math.cos(3 * Math.PI / 4));
        bottom = (float) (tba * Math.sin(3 * Math.PI / 4));
        leftLine = rectF.left + left;
        heightLine = bottom - Math.abs(markerStopLength - arcBottomHeight);

        // Mirrors the upper-right tick: the same height, but the tick runs one TEXT_SPACE width to
        // the left.
        canvas.drawLine(leftLine + rectF.width() / 2,
                heightLine,
                leftLine + rectF.width() / 2 - clockScalePaint.measureText(TEXT_SPACE),
                bottom - clockScalePaint.measureText(TEXT_SPACE) - Math.abs(markerStopLength - arcBottomHeight), p);
        canvas.drawText("5", leftLine + rectF.width() / 2 - clockScalePaint.measureText(TEXT_SPACE) * 2 - dpToPx(5f),
                bottom - clockScalePaint.measureText(TEXT_SPACE) - Math.abs(markerStopLength - arcBottomHeight) - dpToPx(4f), clockScalePaint);

        // The top tick starts at the stroke's outer edge, half a stroke width above rectF.top, and
        // rises one TEXT_SPACE width.
        leftLine = (rectF.centerX());
        heightLine = rectF.top - strokeWidth / 2;

        canvas.drawLine(leftLine, heightLine, leftLine, rectF.top - strokeWidth / 2 - clockScalePaint.measureText(TEXT_SPACE), p);

        canvas.drawText("10", rectF.centerX(), top, clockScalePaint);

        // The left tick ends at the stroke's outer edge and extends one TEXT_SPACE width outwards.
        leftLine = rectF.left - strokeWidth / 2;
        heightLine = rectF.centerY();

        canvas.drawLine(leftLine - clockScalePaint.measureText(TEXT_SPACE),
                heightLine,
                leftLine, heightLine, p);

        // Adding the descent drops the side label baselines so the digits sit roughly level with
        // the centre line.
        float leftOffset = rectF.centerY() + fontOffset;
        canvas.drawText("1", rectF.left - strokeWidth - clockScalePaint.measureText(TEXT_SPACE), leftOffset, clockScalePaint);

        // The right tick starts at the stroke's outer edge and extends one TEXT_SPACE width to the
        // right.
        leftLine = (rectF.right + strokeWidth / 2);
        heightLine = (rectF.centerY());

        canvas.drawLine(leftLine,
                heightLine,
                rectF.right + clockScalePaint.measureText(TEXT_SPACE) + strokeWidth / 2, rectF.centerY(), p);
        leftOffset = rectF.centerY() + fontOffset;
        canvas.drawText("50",
                (rectF.right + strokeWidth + clockScalePaint.measureText(TEXT_SPACE)),
                leftOffset, clockScalePaint);

        // Balances the save at the start of the method; nothing in between changes the canvas
        // matrix or clip.
        canvas.restore();
    }

    /**
     * Overridden so that every setter's change of colour, size or stroke width reaches the paints
     * before the redraw, because the paints are rebuilt from the fields here.
     */
    @Override
    public void invalidate() {
        initPainters();
        super.invalidate();
    }

    public void setScaleMarkTextSize(float scaleMarkTextSize) {
        this.scaleMarkTextSize = scaleMarkTextSize;
        invalidate();
    }

    /**
     * Stores the flag without invalidate, so it takes effect the next time onDraw runs.
     */
    public void setShowScaleMarks(boolean mShowScaleMarks) {
        this.showScaleMarks = mShowScaleMarks;
    }

    public boolean isShowScaleMarks() {
        return showScaleMarks;
    }

    public float getScaleMarkTextSize() {
        return scaleMarkTextSize;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public float getSuffixTextSize() {
        return suffixTextSize;
    }

    public void setSuffixTextSize(float suffixTextSize) {
        this.suffixTextSize = suffixTextSize;
        invalidate();
    }

    public String getBottomText() {
        return bottomText;
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
        invalidate();
    }

    public String getUnitText() {
        return unitText;
    }

    public void setUnitText(String unitText) {
        this.unitText = unitText;
        invalidate();
    }

    /**
     * Stored without invalidate; onDraw reads it as the bottom text colour the next time it runs.
     */
    public void setUnitTextColor(int unitColor) {
        unitTextColor = unitColor;
    }

    public int getUnitTextColor() {
        return unitTextColor;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Rounds to two decimals so the stored value matches the "%.2f" text that onDraw formats.
     */
    public void setProgress(float progress) {

        this.progress = round(progress, 2);
        invalidate();
    }

    /**
     * Builds the BigDecimal from Float.toString, so rounding works on the short decimal form:
     * 3.14159 becomes 3.14 and 2.005 becomes 2.01 under HALF_UP, then turns back into the nearest
     * float.
     */
    public static float round(float d, int decimal) {
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimal, BigDecimal.ROUND_HALF_UP);

        return bd.floatValue();
    }

    public int getMax() {
        return max;
    }

    /**
     * A value of zero or below is ignored and no redraw is requested.
     */
    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public float getBottomTextSize() {
        return bottomTextSize;
    }

    public void setBottomTextSize(float bottomTextSize) {
        this.bottomTextSize = bottomTextSize;
        invalidate();
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        invalidate();
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBottomTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public int getFinishedStrokeColor() {
        return finishedStrokeColor;
    }

    public void setFinishedStrokeColor(int finishedStrokeColor) {
        this.finishedStrokeColor = finishedStrokeColor;
        invalidate();
    }

    public int getUnfinishedStrokeColor() {
        return unfinishedStrokeColor;
    }

    public void setUnfinishedStrokeColor(int unfinishedStrokeColor) {
        this.unfinishedStrokeColor = unfinishedStrokeColor;
        invalidate();
    }

    public float getArcAngle() {
        return arcAngle;
    }

    public void setArcAngle(float arcAngle) {
        this.arcAngle = arcAngle;
        invalidate();
    }

    public String getSuffixText() {
        return suffixText;
    }

    public void setSuffixText(String suffixText) {
        this.suffixText = suffixText;
        invalidate();
    }

    public float getSuffixTextPadding() {
        return suffixTextPadding;
    }

    public void setSuffixTextPadding(float suffixTextPadding) {
        this.suffixTextPadding = suffixTextPadding;
        invalidate();
    }

    /**
     * Clamps only from above, to Constants.MAX_BANDWIDTH_MEASUREMENT; negative values pass through
     * unchanged.
     */
    public static float cielToMax(float progress) {
        if (progress > Constants.MAX_BANDWIDTH_MEASUREMENT) {
            return Constants.MAX_BANDWIDTH_MEASUREMENT;
        }
        return progress;
    }

    /**
     * Sizes the oval from the view size, draws the scale and both arcs, then draws the texts. It
     * ends by requesting another frame, and through the invalidate override that frame also
     * rebuilds the paints.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        float centerX = (float) getWidth() / 2;
        // Half of the gap below the arc: with arcAngle 288 it is 36 degrees.
        float angle = (360 - arcAngle) / 2;
        // Depth of the arc ends below the oval's horizontal centre line: with width 400, centerX
        // is 200 and 200 × (1 − cos 36°) is about 38.2 pixels.
        arcBottomHeight = centerX * (float) (1 - Math.cos(angle / 180 * Math.PI));

        // The oval's bottom lies below the view, by twice arcBottomHeight, so the arc ends reach
        // the bottom edge; the left and right are inset by half a stroke so the stroke stays
        // inside the view.
        rectF.set(strokeWidth / 2f, strokeWidth, getWidth() - strokeWidth / 2,
                getHeight() + arcBottomHeight * 2);

        // With scale marks shown, the oval moves in by a tenth of the view size on the left, right
        // and top, which leaves room for the ticks and labels outside the stroke.
        if (showScaleMarks) {
            rectF.set(rectF.left + getWidth() / 10,
                    rectF.top + getHeight() / 10,
                    rectF.right - getWidth() / 10,
                    getHeight() + arcBottomHeight * 2);

            drawScale(canvas);
        } else {
            // Without scale marks, the oval only grows downwards by half of arcBottomHeight.
            rectF.set(rectF.left, rectF.top, rectF.right, rectF.bottom + arcBottomHeight / 2);
        }

        // Centres the full arc on 270 degrees, the top in Android's clockwise angles: 270 − 144
        // gives a start of 126 for the default 288.
        float startAngle = 270 - arcAngle / 2;
        // Turns the clamped progress into a sweep angle. With angle 36, the drawn sweep below
        // (this value plus angle) is 36 at progress 1, 81 at 5, 126 at 10, 171 at 30 and 216 at
        // 50.
        float finishedSweepAngle = 180 - calculateFinishedSweepAngle(cielToMax(getProgress()));
        // The filled arc starts at 144 degrees, which lies 18 degrees past the start of the
        // background arc at 126.
        float finishedStartAngle = 180 - angle;

        paint.setColor(unfinishedStrokeColor);
        // The full background arc is drawn first, so the finished arc drawn next covers it.
        canvas.drawArc(rectF, startAngle, arcAngle, false, paint);
        paint.setColor(finishedStrokeColor);
        // From a start of 144, a sweep of 36 ends at 180 (the "1" label) and 216 ends at 360 (the
        // "50" label); progress above max ends 35 degrees below the right label.
        canvas.drawArc(rectF, finishedStartAngle, finishedSweepAngle + angle, false, paint);
        // Changes the shared arc paint for the bottom line; the invalidate at the end of onDraw
        // rebuilds it with the normal stroke width.
        paint.setStrokeWidth(5);
        paint.setColor(Color.parseColor("#bfbfbf"));

        // draw outer bottom line
        canvas.drawLine(0,  getHeight(), canvas.getWidth(), getHeight(), paint);

        // Every text is skipped while progress is negative, which is how the -5 value hides them.
        if (showProgress && progress >= 0) {
            // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale.
            String text = String.format(Locale.ENGLISH, "%.2f", getProgress());
            if (!TextUtils.isEmpty(text)) {

                textPaint.setColor(textColor);
                textPaint.setTextSize(textSize);

                // measure progress text size;
                float textHeight = textPaint.descent() + textPaint.ascent();
                // The ascent is negative, so this sum is negative for most fonts and subtracting
                // it lowers the baseline a little before the division.
                float mTextBaselineLine = (getHeight() - textHeight) / progressNumbersHeight;
                float textWidth = textPaint.measureText(text);
                canvas.drawText(text, (getWidth() - textWidth) / 2.0f, mTextBaselineLine,
                        textPaint);

                // The shared text paint is resized for the suffix, which the unit and bottom texts
                // then resize again.
                textPaint.setTextSize(suffixTextSize);
                float suffixHeight = textPaint.descent() + textPaint.ascent();
                // The suffix starts right after the centred number, plus the padding; its baseline
                // moves by the difference of the two descent-plus-ascent sums, so a smaller suffix
                // sits higher, near the number's top.
                canvas.drawText(suffixText, (getWidth() + textWidth) / 2.0f
                        + suffixTextPadding, mTextBaselineLine + textHeight - suffixHeight, textPaint);
            }

            if (!TextUtils.isEmpty(getUnitText())) {
                textPaint.setColor(getTextColor());
                String unitText = getUnitText();

                textPaint.setTextSize(dpToPx(unitTextSize));
                float unitHeight = textPaint.descent() + textPaint.ascent();
                // The unit text baseline lies below the view height by its own text height, since
                // unitHeight is usually negative.
                float mUnitBaselineLine = getHeight() - unitHeight;
                canvas.drawText(unitText, (getWidth() - textPaint.measureText(unitText)) / 2.0f, mUnitBaselineLine,
                        textPaint);
            }

            if (!TextUtils.isEmpty(getBottomText())) {
                // bottomTextSize is kept in dp and converted here, matching the division by
                // density in initByAttributes.
                textPaint.setTextSize(dpToPx(bottomTextSize));
                textPaint.setColor(getUnitTextColor());
                float bottomHeight = textPaint.descent() + textPaint.ascent();
                // Baseline is (view height minus text height) divided by baseLineOffset; at the
                // default 1.3 with height 300 and sum -20, it is about 246.
                float mBottomTextBaseline = (getHeight() - bottomHeight) / getBaseLineOffset();
                canvas.drawText(getBottomText(), (getWidth() - textPaint.measureText(getBottomText())) / 2.0f,
                        mBottomTextBaseline,
                        textPaint);

            }
        }

        // Asks for the next frame after every draw.
        invalidate();
    }

    public int dpToPx(float dp) {

        // Uses the system display density and truncates: at 480 dpi the factor is 3, so 5dp gives
        // 15 pixels and 1.1dp gives 3.
        return (int) (dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f));
    }

    // Piecewise mapping of the progress ranges (<= 5, 5..10, 10..max) to an angle
    public float calculateFinishedSweepAngle(float progress) {

        // Three ranges meet at their edges. Up to 5: (765 − 45p)/4, so 0 gives 191.25 and 5 gives
        // 135. From 5 to 10, about 9 degrees less per unit, so 10 gives 90. From 10 to max, 2.25
        // degrees less per unit, so 50 gives 0. Above max the result is -35. (90 / 2) is integer
        // division and equals 45.
        return progress <= 5 ? ((765 - (progress) * (90 / 2)) / 4f) : progress > 5
                && progress <= 10 ? 90 + 45 - ((progress - 5) / 0.11111111f) : progress > 10 && progress <= getMax() ?
                90 - (progress - 10) / 0.44444445f : -35;
    }

    /**
     * A zero minimum leaves the measured size to the layout parameters and the parent.
     */
    @Override
    protected int getSuggestedMinimumHeight() {
        return min_size;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return min_size;
    }

}
