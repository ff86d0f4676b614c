/*
 * Stand-in for the com.xiaopo.flying:sticker library, which no registry here serves: a FrameLayout
 * that draws its children and then its stickers on top, so view.draw(canvas) renders include the
 * stickers. A touch selects and drags a sticker; the icons of the selected sticker act on it.
 * Written from the app's calls only.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StickerView extends FrameLayout {

    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerTouchedDown(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }

    // Placement flags of addSticker(sticker, position); they may be combined, and a sticker with
    // neither LEFT nor RIGHT (or both) is centred horizontally, likewise for TOP and BOTTOM.
    private static final int TOP = 2;
    private static final int BOTTOM = 4;
    private static final int LEFT = 8;
    private static final int RIGHT = 16;
    private static final int CENTER = 1;

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ICON = 2;

    private final List<Sticker> stickers = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    // Stickers added before the view had a size, placed once it has one.
    private final Map<Sticker, Integer> pendingPlacement = new LinkedHashMap<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float iconRadius;
    private final int touchSlop;

    private Sticker currentSticker;
    // The current sticker stays the one replace() acts on after a tap on empty space; only its
    // border and icons are hidden.
    private boolean showSelection;
    private boolean locked;
    private boolean constrained;
    private OnStickerOperationListener onStickerOperationListener;

    private int mode = MODE_NONE;
    private BitmapStickerIcon touchedIcon;
    private float downX, downY;
    private final Matrix downMatrix = new Matrix();
    private boolean moved;
    private Sticker lastClickedSticker;
    private long lastClickTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        iconRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(Math.max(1f, density));
        borderPaint.setColor(0xFF808080);
        iconPaint.setColor(0xB0303030);
        setWillNotDraw(false);
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.onStickerOperationListener = listener;
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    /** A locked view ignores touches and draws no border or icons. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /** A constrained view keeps the centre of a dragged sticker inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void addSticker(Sticker sticker) {
        addSticker(sticker, CENTER);
    }

    /**
     * Adds the sticker on top, scaled down if it is larger than the view, at the given placement
     * (flags: 1 centre, 2 top, 4 bottom, 8 left, 16 right), and makes it the current sticker.
     */
    public void addSticker(Sticker sticker, int position) {
        if (getWidth() > 0 && getHeight() > 0) {
            place(sticker, position);
        } else {
            pendingPlacement.put(sticker, position);
        }
        stickers.add(sticker);
        currentSticker = sticker;
        showSelection = true;
        invalidate();
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(sticker);
        }
    }

    private void place(Sticker sticker, int position) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float scale = Math.min(1f, Math.min(viewWidth * 0.8f / sticker.getWidth(),
                viewHeight * 0.8f / sticker.getHeight()));
        float width = sticker.getWidth() * scale;
        float height = sticker.getHeight() * scale;
        float x = (viewWidth - width) / 2;
        float y = (viewHeight - height) / 2;
        if ((position & LEFT) != 0 && (position & RIGHT) == 0) {
            x = 0;
        } else if ((position & RIGHT) != 0 && (position & LEFT) == 0) {
            x = viewWidth - width;
        }
        if ((position & TOP) != 0 && (position & BOTTOM) == 0) {
            y = 0;
        } else if ((position & BOTTOM) != 0 && (position & TOP) == 0) {
            y = viewHeight - height;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(x, y);
        sticker.setMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            for (Map.Entry<Sticker, Integer> entry : pendingPlacement.entrySet()) {
                place(entry.getKey(), entry.getValue());
            }
            pendingPlacement.clear();
        }
    }

    /**
     * Puts the sticker in the place of the current sticker, centred where that one was and with
     * its scale and flip. Does nothing when there is no current sticker.
     */
    public void replace(Sticker sticker) {
        if (currentSticker == null) {
            return;
        }
        int index = stickers.indexOf(currentSticker);
        if (sticker != currentSticker) {
            Integer pending = pendingPlacement.remove(currentSticker);
            if (pending != null) {
                pendingPlacement.put(sticker, pending);
            } else {
                float[] oldCenter = currentSticker.getMappedCenter();
                sticker.setMatrix(currentSticker.getMatrix());
                float[] newCenter = sticker.getMappedCenter();
                sticker.getMatrix().postTranslate(oldCenter[0] - newCenter[0],
                        oldCenter[1] - newCenter[1]);
            }
            stickers.set(index, sticker);
            currentSticker = sticker;
        }
        invalidate();
    }

    /** Removes the sticker and reports it to onStickerDeleted. */
    public void remove(Sticker sticker) {
        if (!stickers.remove(sticker)) {
            return;
        }
        pendingPlacement.remove(sticker);
        if (sticker == currentSticker) {
            currentSticker = null;
            showSelection = false;
        }
        invalidate();
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerDeleted(sticker);
        }
    }

    public void removeAllStickers() {
        stickers.clear();
        pendingPlacement.clear();
        currentSticker = null;
        showSelection = false;
        invalidate();
    }

    /** Draws the sticker above all others and makes it the current sticker. */
    public void bringToFrontCurrentSticker(Sticker sticker) {
        if (stickers.remove(sticker)) {
            stickers.add(sticker);
            currentSticker = sticker;
            invalidate();
        }
    }

    /** Draws the sticker below all others; the current sticker stays as it is. */
    public void bringToBackCurrentSticker(Sticker sticker) {
        if (stickers.remove(sticker)) {
            stickers.add(0, sticker);
            invalidate();
        }
    }

    void removeCurrentSticker() {
        if (currentSticker != null) {
            remove(currentSticker);
        }
    }

    /**
     * Only scales, about the sticker's mapped centre, by the ratio of the finger's present
     * distance from that centre to its distance at the down event (for example 60 px now against
     * 40 px at down gives 1.5 times the down matrix); unlike the library's zoom icon, it never
     * rotates the sticker.
     */
    void zoomCurrentSticker(MotionEvent event) {
        if (currentSticker == null) {
            return;
        }
        Matrix matrix = new Matrix(downMatrix);
        float[] center = {currentSticker.getWidth() / 2f, currentSticker.getHeight() / 2f};
        matrix.mapPoints(center);
        float downDistance = (float) Math.hypot(downX - center[0], downY - center[1]);
        float distance = (float) Math.hypot(event.getX() - center[0], event.getY() - center[1]);
        if (downDistance > 0) {
            float scale = distance / downDistance;
            matrix.postScale(scale, scale, center[0], center[1]);
            currentSticker.setMatrix(matrix);
            invalidate();
        }
    }

    void zoomFinished() {
        if (currentSticker != null && onStickerOperationListener != null) {
            onStickerOperationListener.onStickerZoomFinished(currentSticker);
        }
    }

    void flipCurrentSticker() {
        if (currentSticker == null) {
            return;
        }
        currentSticker.getMatrix().preScale(-1, 1, currentSticker.getWidth() / 2f,
                currentSticker.getHeight() / 2f);
        invalidate();
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerFlipped(currentSticker);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            if (!pendingPlacement.containsKey(sticker)) {
                sticker.draw(canvas);
            }
        }
        if (locked || !showSelection || currentSticker == null
                || pendingPlacement.containsKey(currentSticker)) {
            return;
        }
        RectF bounds = currentSticker.getMappedBounds();
        canvas.drawRect(bounds, borderPaint);
        for (BitmapStickerIcon icon : icons) {
            float[] p = iconCenter(icon, bounds);
            icon.drawAt(canvas, p[0], p[1], iconRadius, iconPaint);
        }
    }

    /** Icon positions 0 to 3 are the left-top, right-top, left-bottom and right-bottom corners. */
    private static float[] iconCenter(BitmapStickerIcon icon, RectF bounds) {
        int position = icon.getPosition();
        boolean right = position == 1 || position == 3;
        boolean bottom = position == 2 || position == 3;
        return new float[]{right ? bounds.right : bounds.left, bottom ? bounds.bottom : bounds.top};
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (!showSelection || currentSticker == null) {
            return null;
        }
        RectF bounds = currentSticker.getMappedBounds();
        for (BitmapStickerIcon icon : icons) {
            float[] p = iconCenter(icon, bounds);
            if (Math.hypot(x - p[0], y - p[1]) <= iconRadius * 1.5f) {
                return icon;
            }
        }
        return null;
    }

    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker sticker = stickers.get(i);
            if (!pendingPlacement.containsKey(sticker) && sticker.contains(x, y)) {
                return sticker;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!locked && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return findIcon(ev.getX(), ev.getY()) != null || findSticker(ev.getX(), ev.getY()) != null;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(event);
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                return true;
            case MotionEvent.ACTION_UP:
                onUp(event);
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                touchedIcon = null;
                return true;
            // A second finger and other pointer actions fall through here and do nothing, so this
            // stub has no two-finger zoom or rotation, unlike the library's StickerView, which
            // scales and rotates the current sticker with two fingers.
            default:
                return true;
        }
    }

    private boolean onDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        moved = false;
        touchedIcon = findIcon(downX, downY);
        if (touchedIcon != null) {
            mode = MODE_ICON;
            downMatrix.set(currentSticker.getMatrix());
            touchedIcon.onActionDown(this, event);
            return true;
        }
        Sticker touched = findSticker(downX, downY);
        if (touched == null) {
            mode = MODE_NONE;
            showSelection = false;
            invalidate();
            return false;
        }
        mode = MODE_DRAG;
        currentSticker = touched;
        showSelection = true;
        downMatrix.set(touched.getMatrix());
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        invalidate();
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerTouchedDown(touched);
        }
        return true;
    }

    private void onMove(MotionEvent event) {
        if (mode == MODE_ICON) {
            touchedIcon.onActionMove(this, event);
        } else if (mode == MODE_DRAG && currentSticker != null) {
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            if (!moved && Math.hypot(dx, dy) < touchSlop) {
                return;
            }
            moved = true;
            Matrix matrix = new Matrix(downMatrix);
            matrix.postTranslate(dx, dy);
            currentSticker.setMatrix(matrix);
            if (constrained) {
                float[] center = currentSticker.getMappedCenter();
                float cx = Math.max(0, Math.min(getWidth(), center[0]));
                float cy = Math.max(0, Math.min(getHeight(), center[1]));
                currentSticker.getMatrix().postTranslate(cx - center[0], cy - center[1]);
            }
            invalidate();
        }
    }

    private void onUp(MotionEvent event) {
        if (mode == MODE_ICON) {
            touchedIcon.onActionUp(this, event);
        } else if (mode == MODE_DRAG && currentSticker != null) {
            Sticker sticker = currentSticker;
            if (moved) {
                if (onStickerOperationListener != null) {
                    onStickerOperationListener.onStickerDragFinished(sticker);
                }
            } else {
                long now = event.getEventTime();
                boolean doubleTap = sticker == lastClickedSticker
                        && now - lastClickTime <= ViewConfiguration.getDoubleTapTimeout();
                lastClickedSticker = doubleTap ? null : sticker;
                lastClickTime = now;
                if (onStickerOperationListener != null) {
                    if (doubleTap) {
                        onStickerOperationListener.onStickerDoubleTapped(sticker);
                    } else {
                        onStickerOperationListener.onStickerClicked(sticker);
                    }
                }
            }
        }
        mode = MODE_NONE;
        touchedIcon = null;
    }
}
