package unnamed;

import com.eq_3.Dialog_when_to;

/**
 * The user flipped Dialog_when_to's pages: the automatic paging ends and the dots follow.
 */
public class PageListener {

    private final Dialog_when_to dialog;

    public PageListener(Dialog_when_to dialog) {
        this.dialog = dialog;
    }

    public void onPageFlipped(int page) {
        Dialog_when_to.setFinishedFlagFor(dialog, true);
        Dialog_when_to.getScrollThread(dialog).interrupt();
        Dialog_when_to.getDotIndicator(dialog).setCurrentDot(page);
    }
}
