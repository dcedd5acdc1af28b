package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ViewAnimator;

/**
 * Shows one page (a room of the house) at a time; a sideways swipe shows the next or the previous
 * page and tells the PageListener.
 */
public class PageFlipper extends ViewAnimator {

    private final PageAnimator next = new PageAnimator(1);
    private final PageAnimator previous = new PageAnimator(-1);
    private PageListener pageListener;
    private float downX;

    public PageFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            downX = event.getX();
        else if (event.getAction() == MotionEvent.ACTION_UP
                && Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            (event.getX() < downX ? next : previous).flip(this);
            pageListener.onPageFlipped(getDisplayedChild());
        }
        return true;
    }
}
