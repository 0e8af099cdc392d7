// Stand-in for CounterFab (com.andremion.counterfab), not the real library:
// a support FloatingActionButton that keeps a count and draws it as a badge over the button's top-right corner.
package com.andremion.counterfab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

/**
 * Draws a nonzero count as a filled red circle in the top-right quarter of the button's content
 * area, with white bold text centred in it; any count above 99 shows as "99+".
 */
public class CounterFab extends FloatingActionButton {

    private static final int MAX_COUNT = 99;

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect contentRect = new Rect();
    private final Rect textBounds = new Rect();
    private int count;

    public CounterFab(Context context) {
        super(context);
        init();
    }

    public CounterFab(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CounterFab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        badgePaint.setStyle(Paint.Style.FILL);
        badgePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public int getCount() {
        return count;
    }

    /** Sets the count (never below 0) and redraws the badge. */
    public void setCount(int count) {
        if (count < 0) {
            count = 0;
        }
        if (count == this.count) {
            return;
        }
        this.count = count;
        invalidate();
    }

    public void increase() {
        setCount(count + 1);
    }

    public void decrease() {
        setCount(count - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count == 0) {
            return;
        }
        getMeasuredContentRect(contentRect);
        if (contentRect.isEmpty()) {
            contentRect.set(0, 0, getWidth(), getHeight());
        }
        float radius = contentRect.width() / 4f;
        float cx = contentRect.right - radius;
        float cy = contentRect.top + radius;
        canvas.drawCircle(cx, cy, radius, badgePaint);

        String text = count > MAX_COUNT ? MAX_COUNT + "+" : String.valueOf(count);
        textPaint.setTextSize(radius * (text.length() > 2 ? 0.9f : 1.2f));
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, cx, cy + textBounds.height() / 2f, textPaint);
    }
}
