/*
 * Stand-in for the com.xiaopo.flying:sticker library, which no registry here serves: a control
 * drawn at one corner of the selected sticker, with the event it runs when touched.
 */
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

public class BitmapStickerIcon extends DrawableSticker {

    /** Called after a delete icon has removed the selected sticker. */
    public interface OnStickerRemovingCallback {
        void OnStickerRemovingCallback();
    }

    private final int position;
    private StickerIconEvent iconEvent;
    private OnStickerRemovingCallback onStickerRemovingCallback;

    /**
     * @param position the corner of the selected sticker the icon sits on: 0 left-top,
     *                 1 right-top, 2 left-bottom, 3 right-bottom
     */
    public BitmapStickerIcon(Drawable drawable, int position) {
        super(drawable);
        this.position = position;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    public void setOnStickerRemovingCallback(OnStickerRemovingCallback callback) {
        this.onStickerRemovingCallback = callback;
    }

    int getPosition() {
        return position;
    }

    void onActionDown(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionDown(stickerView, event);
        }
    }

    void onActionMove(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionMove(stickerView, event);
        }
    }

    void onActionUp(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionUp(stickerView, event);
        }
        if (iconEvent instanceof DeleteIconEvent && onStickerRemovingCallback != null) {
            onStickerRemovingCallback.OnStickerRemovingCallback();
        }
    }

    /** Draws the icon as a dark disc of the given radius centred on (x, y) with the drawable on it. */
    void drawAt(Canvas canvas, float x, float y, float radius, Paint discPaint) {
        canvas.drawCircle(x, y, radius, discPaint);
        Drawable drawable = getDrawable();
        int inset = Math.round(radius * 0.7f);
        drawable.setBounds(Math.round(x) - inset, Math.round(y) - inset,
                Math.round(x) + inset, Math.round(y) + inset);
        drawable.draw(canvas);
    }
}
