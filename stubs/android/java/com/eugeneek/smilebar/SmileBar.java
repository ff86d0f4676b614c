/*
 * Stand-in for the com.eugeneek:smilebar library, which no registry here serves: a 1 to 5 rating
 * bar of five faces, filled up to the rating, set by touch. Written from the app's calls only.
 */
package com.eugeneek.smilebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class SmileBar extends View {

    public interface OnRatingSliderChangeListener {
        void onPendingRating(int rating);

        void onFinalRating(int rating);

        void onCancelRating();
    }

    private static final int COUNT = 5;
    private static final int FILLED_COLOR = 0xFFFFB300;
    private static final int EMPTY_COLOR = 0xFFBDBDBD;
    private static final int FACE_COLOR = 0xFF424242;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mouth = new RectF();
    private final int faceSize;
    private final int gap;

    // 0 means no rating.
    private int rating;
    private int pendingRating;
    private boolean touching;
    private OnRatingSliderChangeListener listener;

    public SmileBar(Context context) {
        this(context, null);
    }

    public SmileBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmileBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        faceSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
                getResources().getDisplayMetrics()));
        gap = faceSize / 4;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(Math.max(1f, faceSize / 16f));
        linePaint.setColor(FACE_COLOR);
    }

    public void setRating(int rating) {
        this.rating = Math.max(0, Math.min(COUNT, rating));
        invalidate();
    }

    public int getRating() {
        return rating;
    }

    public void setOnRatingSliderChangeListener(OnRatingSliderChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight() + COUNT * faceSize + (COUNT - 1) * gap;
        int height = getPaddingTop() + getPaddingBottom() + faceSize;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private int ratingAt(float x) {
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) COUNT;
        int value = slot <= 0 ? 1 : (int) ((x - getPaddingLeft()) / slot) + 1;
        return Math.max(1, Math.min(COUNT, value));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                int value = ratingAt(event.getX());
                if (!touching || value != pendingRating) {
                    touching = true;
                    pendingRating = value;
                    invalidate();
                    if (listener != null) {
                        listener.onPendingRating(value);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                touching = false;
                rating = ratingAt(event.getX());
                invalidate();
                if (listener != null) {
                    listener.onFinalRating(rating);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                invalidate();
                if (listener != null) {
                    listener.onCancelRating();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int shown = touching ? pendingRating : rating;
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) COUNT;
        float radius = Math.min(slot - gap, getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (radius <= 0) {
            return;
        }
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < COUNT; i++) {
            float cx = getPaddingLeft() + slot * i + slot / 2f;
            fillPaint.setColor(i < shown ? FILLED_COLOR : EMPTY_COLOR);
            canvas.drawCircle(cx, cy, radius, fillPaint);
            // Two eyes and a mouth that goes from a frown on the first face to a smile on the last.
            float eye = radius / 8f;
            fillPaint.setColor(FACE_COLOR);
            canvas.drawCircle(cx - radius / 3f, cy - radius / 4f, eye, fillPaint);
            canvas.drawCircle(cx + radius / 3f, cy - radius / 4f, eye, fillPaint);
            float curve = (i - 2) / 2f;
            float mouthHalf = radius / 2.5f;
            float mouthY = cy + radius / 3f;
            float depth = Math.max(radius / 20f, Math.abs(curve) * radius / 4f);
            if (curve >= 0) {
                mouth.set(cx - mouthHalf, mouthY - depth, cx + mouthHalf, mouthY + depth);
                canvas.drawArc(mouth, 0, 180, false, linePaint);
            } else {
                mouth.set(cx - mouthHalf, mouthY, cx + mouthHalf, mouthY + 2 * depth);
                canvas.drawArc(mouth, 180, 180, false, linePaint);
            }
        }
    }
}
