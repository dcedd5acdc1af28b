package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A centred row of dots, one per page of the PageFlipper; the shown page's dot is dark, the others
 * light.
 */
public class DotIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dotCount;
    private int currentDot;

    public DotIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDotCount(int dotCount) {
        this.dotCount = dotCount;
        invalidate();
    }

    public void setCurrentDot(int currentDot) {
        this.currentDot = currentDot;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 3f;
        // dots three radii apart
        float x = (getWidth() - (dotCount * 3 - 1) * radius) / 2 + radius;
        for (int i = 0; i < dotCount; i++, x += 3 * radius) {
            paint.setColor(i == currentDot ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(x, getHeight() / 2f, radius, paint);
        }
    }
}
