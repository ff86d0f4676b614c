/*
 * Stand-in for the com.xiaopo.flying:sticker library, which no registry here serves: a sticker
 * that draws text with a StaticLayout, optionally over a background drawable.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * With a drawable the sticker has the drawable's size and resizeText shrinks the text from the
 * maximum size towards the minimum until it fits. Without one the sticker is as large as the text
 * at the maximum size. Text sizes are in sp.
 */
public class TextSticker extends Sticker {

    private static final float DEFAULT_MAX_TEXT_SIZE_SP = 32;
    private static final float DEFAULT_MIN_TEXT_SIZE_SP = 6;

    private final Context context;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int padding;
    private Drawable drawable;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private float maxTextSize;
    private float minTextSize;
    private StaticLayout layout;
    private int width;
    private int height;

    public TextSticker(Context context) {
        this.context = context;
        padding = Math.round(sp(4));
        maxTextSize = sp(DEFAULT_MAX_TEXT_SIZE_SP);
        minTextSize = sp(DEFAULT_MIN_TEXT_SIZE_SP);
        paint.setColor(0xFF000000);
        paint.setTextSize(maxTextSize);
        relayout();
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
                context.getResources().getDisplayMetrics());
    }

    public TextSticker setDrawable(Drawable drawable) {
        this.drawable = drawable;
        relayout();
        return this;
    }

    public TextSticker setText(String text) {
        this.text = text == null ? "" : text;
        relayout();
        return this;
    }

    public String getText() {
        return text;
    }

    public TextSticker setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        relayout();
        return this;
    }

    public TextSticker setTextColor(int color) {
        paint.setColor(color);
        return this;
    }

    public TextSticker setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        relayout();
        return this;
    }

    public TextSticker setMinTextSize(float sizeSp) {
        minTextSize = sp(sizeSp);
        return this;
    }

    public TextSticker setMaxTextSize(float sizeSp) {
        maxTextSize = sp(sizeSp);
        paint.setTextSize(maxTextSize);
        relayout();
        return this;
    }

    /** Picks the largest text size from the maximum down to the minimum that fits the sticker. */
    public TextSticker resizeText() {
        float size = maxTextSize;
        paint.setTextSize(size);
        relayout();
        if (drawable != null) {
            while (size > minTextSize && !fits()) {
                size = Math.max(minTextSize, size - 1);
                paint.setTextSize(size);
                relayout();
            }
        }
        return this;
    }

    private boolean fits() {
        if (layout.getHeight() > height - 2 * padding) {
            return false;
        }
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineWidth(i) > width - 2 * padding) {
                return false;
            }
        }
        return true;
    }

    private void relayout() {
        int textWidth;
        if (drawable != null) {
            width = Math.max(1, drawable.getIntrinsicWidth());
            height = Math.max(1, drawable.getIntrinsicHeight());
            textWidth = Math.max(1, width - 2 * padding);
        } else {
            float widest = 0;
            for (String line : text.split("\n", -1)) {
                widest = Math.max(widest, Layout.getDesiredWidth(line, paint));
            }
            textWidth = Math.max(1, (int) Math.ceil(widest));
        }
        layout = new StaticLayout(text, paint, textWidth, alignment, 1f, 0f, false);
        if (drawable == null) {
            width = textWidth + 2 * padding;
            height = layout.getHeight() + 2 * padding;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        canvas.translate(padding, (height - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
