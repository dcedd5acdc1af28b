package unnamed;

import com.eq_3.Dialog_when_to;

/**
 * The paging thread of Dialog_when_to: asks the ScrollHandler for the next page every few seconds
 * until the user flips (finished flag) or the activity ends (stop flag, interrupt).
 */
public class ScrollRunnable implements Runnable {

    private static final long PAGE_TIME = 2000;

    private final Dialog_when_to dialog;

    public ScrollRunnable(Dialog_when_to dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        try {
            while (!Dialog_when_to.isStopFlagFor(dialog) && !Dialog_when_to.checkFinishedFlag(dialog)) {
                Thread.sleep(PAGE_TIME);
                Dialog_when_to.getScrollHandler(dialog).sendEmptyMessage(0);
            }
        } catch (InterruptedException e) {
            // the user flipped or the activity ended
        }
    }
}
