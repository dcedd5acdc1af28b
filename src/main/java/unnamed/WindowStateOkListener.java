/*
 * Passes the Overview and the fixed dialog id 0 to RemoveDialogListener and adds nothing of its
 * own.
 */
package unnamed;

import com.eq_3.Overview;

/**
 * OK of Overview's dialog 0 (a window is open).
 */
public class WindowStateOkListener extends RemoveDialogListener {

    public WindowStateOkListener(Overview overview) {
        super(overview, 0);
    }
}
