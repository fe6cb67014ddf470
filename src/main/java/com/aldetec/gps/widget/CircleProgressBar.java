/*
 * Round progress view with a faint full ring, a white arc sized by progress out of 100, and the
 * percentage text centered inside. setProgress clamps the value, redraws, and fires the end
 * listener when the value first reaches 100; addProgress goes through the same path with a delta.
 * All sizes are derived from the smaller padded dimension on every draw.
 */
package com.aldetec.gps.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：一圈底环，上面按进度画弧，中间显示 "NN%"。
 * 进度到 100 时回调一次 OnEndListener。
 */
public class CircleProgressBar extends View {

    private static final int MAX = 100;

    private static final int RING_COLOR = 0x33FFFFFF;
    private static final int PROGRESS_COLOR = Color.WHITE;
    private static final int TEXT_COLOR = Color.WHITE;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();

    private int progress;

    private OnEndListener onEndListener;

    public interface OnEndListener {
        void onEnd();
    }

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        int old = this.progress;
        // Clamps the input to 0..100; for example, 150 becomes 100 and -3 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
        // Fires only on a change from below 100 to 100, so repeated calls at 100 trigger it once.
        // Dropping below 100 and reaching it again fires it again.
        if (old < MAX && this.progress >= MAX && null != onEndListener) {
            onEndListener.onEnd();
        }
    }

    public void addProgress(int delta) {
        setProgress(progress + delta);
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    public void setOnEndListener(OnEndListener onEndListener) {
        this.onEndListener = onEndListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring fits the smaller padded side; a zero or negative size skips drawing entirely.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        // The stroke is one twelfth of the size, with a minimum of 2 px, and the radius subtracts
        // one stroke so the line stays inside the view. For example, size 120 gives stroke 10,
        // radius 55 and text size 30.
        float stroke = Math.max(2f, size / 12f);
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = (size - stroke) / 2f;
        ringRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(RING_COLOR);
        canvas.drawOval(ringRect, ringPaint);
        ringPaint.setColor(PROGRESS_COLOR);
        // The arc starts at 12 o'clock (-90 degrees) and sweeps clockwise; progress 25 gives a 90
        // degree arc.
        canvas.drawArc(ringRect, -90f, 360f * progress / MAX, false, ringPaint);

        textPaint.setTextSize(size / 4f);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Subtracting half of ascent plus descent centers the text vertically on cy.
        float baseline = cy - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(progress + "%", cx, baseline, textPaint);
    }
}
