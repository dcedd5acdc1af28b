package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.eq_3.Dialog_when_to;

/**
 * Shows Dialog_when_to's next page, on the main thread, when ScrollRunnable asks, unless the user
 * has flipped or the activity has ended meanwhile.
 */
public class ScrollHandler extends Handler {

    private final Dialog_when_to dialog;

    public ScrollHandler(Dialog_when_to dialog) {
        super(Looper.getMainLooper());
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        if (Dialog_when_to.isStopFlagFor(dialog) || Dialog_when_to.checkFinishedFlag(dialog))
            return;
        PageAnimator animator = Dialog_when_to.getPageAnimator(dialog);
        if (animator == null)
            animator = Dialog_when_to.setPageAnimator(dialog, new PageAnimator(1));
        PageFlipper flipper = Dialog_when_to.getPageFlipper(dialog);
        animator.flip(flipper);
        Dialog_when_to.getDotIndicator(dialog).setCurrentDot(flipper.getDisplayedChild());
    }
}
