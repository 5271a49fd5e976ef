// Small working replacement for the SimpleTooltip library, not served by the registry: the
// tooltip's arrow, a solid triangle pointing up (TOP) or down (BOTTOM).
package io.github.douglasjunior.androidSimpleTooltip;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ArrowDrawable extends Drawable {
    public static final int TOP = 1, BOTTOM = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int direction;

    public ArrowDrawable(int color, int direction) {
        paint.setColor(color);
        this.direction = direction;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        Path path = new Path();
        float tipY = direction == BOTTOM ? b.bottom : b.top, baseY = direction == BOTTOM ? b.top : b.bottom;
        path.moveTo(b.left, baseY);
        path.lineTo(b.exactCenterX(), tipY);
        path.lineTo(b.right, baseY);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) { paint.setAlpha(alpha); }

    @Override
    public void setColorFilter(ColorFilter filter) { paint.setColorFilter(filter); }

    @Override
    public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
