// Stand-in for the easyviewindicator library's AnyViewIndicator (a row of page dots), which is not
// served here. Written in Java like a library class, so the app's Kotlin calls work in both forms
// it uses: `itemCount = n` / `currentPosition = p` and setItemCount(n) / setCurrentPosition(p).
// A small working view: one dot per item, the current one larger and opaque.
package com.kingfisher.easyviewindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AnyViewIndicator extends View {
    private final float radius = 3f * getResources().getDisplayMetrics().density;
    private final float gap = 4f * radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int itemCount;
    private int currentPosition;

    public AnyViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF444444);
    }

    public int getItemCount() { return itemCount; }

    public void setItemCount(int count) {
        itemCount = Math.max(0, count);
        requestLayout();
        invalidate();
    }

    public int getCurrentPosition() { return currentPosition; }

    /** Positions outside the items (RecyclerView.NO_POSITION, say) are ignored. */
    public void setCurrentPosition(int position) {
        if (position < 0 || position >= itemCount) return;
        currentPosition = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + itemCount * gap);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 3 * radius);
        setMeasuredDimension(resolveSize(width, widthSpec), resolveSize(height, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = (getWidth() - itemCount * gap) / 2f + gap / 2f;
        for (int i = 0; i < itemCount; i++, x += gap) {
            paint.setAlpha(i == currentPosition ? 255 : 110);
            canvas.drawCircle(x, getHeight() / 2f, i == currentPosition ? 1.5f * radius : radius, paint);
        }
    }
}
