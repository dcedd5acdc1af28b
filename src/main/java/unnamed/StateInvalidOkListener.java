/*
 * Passes the Overview and the fixed dialog id 15 to RemoveDialogListener and adds nothing of its
 * own.
 */
package unnamed;

import com.eq_3.Overview;

/**
 * OK of Overview's dialog 15 (devices not ready yet).
 */
public class StateInvalidOkListener extends RemoveDialogListener {

    public StateInvalidOkListener(Overview overview) {
        super(overview, 15);
    }
}
