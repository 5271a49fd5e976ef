// Small working replacement for the netti widgets library, not served by the registry: a row of
// dots under a ViewPager, the current page's dot filled.
package com.netti.widgets.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG), page = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private int count;
    private float radius;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * context.getResources().getDisplayMetrics().density;
        fill.setColor(0xFFFFFFFF);
        page.setColor(0x80FFFFFF);
    }

    public void setViewPager(ViewPager viewPager) {
        if (pager != null) pager.removeOnPageChangeListener(this);
        pager = viewPager;
        pager.addOnPageChangeListener(this);
        invalidate();
    }

    /** Number of dots; 0 shows none. The current page is counted modulo this number. */
    public void setIndicatorCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (count * 3 * radius) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + 1 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count <= 0) return;
        int current = pager == null ? 0 : pager.getCurrentItem() % count;
        float gap = 3 * radius;
        float x = (getWidth() - (count - 1) * gap) / 2f, y = getHeight() / 2f;
        for (int i = 0; i < count; i++, x += gap) canvas.drawCircle(x, y, radius, i == current ? fill : page);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {}

    @Override
    public void onPageSelected(int position) { invalidate(); }

    @Override
    public void onPageScrollStateChanged(int state) {}
}
