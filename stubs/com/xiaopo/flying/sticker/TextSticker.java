/*
 * Stand-in for the sticker library com.xiaopo.flying.sticker (not served): a text sticker over a
 * background drawable: setMaxTextSize (sp), setTextColor, and resizeText, which sizes the sticker
 * to its text.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

public class TextSticker extends Sticker {

    private static final float PADDING_DP = 8;

    private final Context context;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int padding;
    private Drawable drawable;
    private String text = "";
    private StaticLayout textLayout;

    public TextSticker(Context context) {
        this.context = context;
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP,
                context.getResources().getDisplayMetrics());
        setMaxTextSize(18f);
        resizeText();
    }

    @Override
    public int getWidth() {
        return textLayout.getWidth() + 2 * padding;
    }

    @Override
    public int getHeight() {
        return textLayout.getHeight() + 2 * padding;
    }

    public TextSticker setDrawable(Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    public TextSticker setText(String text) {
        this.text = text == null ? "" : text;
        return this;
    }

    public String getText() {
        return text;
    }

    // 字体大小(sp)
    public TextSticker setMaxTextSize(float size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                context.getResources().getDisplayMetrics()));
        return this;
    }

    // 字体颜色
    public TextSticker setTextColor(int color) {
        textPaint.setColor(color);
        return this;
    }

    // 按文字重新计算贴纸大小
    public TextSticker resizeText() {
        // In the sticker library, resizeText shrinks the text to fit the drawable's fixed size;
        // here the sticker is sized to the text plus padding, and the drawable is stretched to
        // match.
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, textPaint));
        textLayout = new StaticLayout(text, textPaint, Math.max(width, 1), Layout.Alignment.ALIGN_CENTER,
                1f, 0f, false);
        return this;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (drawable != null) {
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
        }
        canvas.translate(padding, padding);
        textLayout.draw(canvas);
    }
}
