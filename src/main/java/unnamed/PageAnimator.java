package unnamed;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * A page change of a PageFlipper by a number of pages (1 next, -1 previous, wrapping around): the
 * new page slides in from that side while the shown one slides out by the other.
 */
public class PageAnimator {

    private final int step;
    private final Animation in;
    private final Animation out;

    public PageAnimator(int step) {
        this.step = step;
        in = slide(step, 0);
        out = slide(0, -step);
    }

    private static Animation slide(float fromX, float toX) {
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
                Animation.RELATIVE_TO_PARENT, toX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        slide.setDuration(300);
        return slide;
    }

    public void flip(PageFlipper flipper) {
        flipper.setInAnimation(in);
        flipper.setOutAnimation(out);
        // last -> first, first -> last
        int count = flipper.getChildCount();
        flipper.setDisplayedChild((flipper.getDisplayedChild() + step + count) % count);
    }
}
