/*
 * Binds RemoveDialogListener to Overview's dialog 10 and adds nothing else, so a cancel makes no
 * portal call.
 */
package unnamed;

import com.eq_3.Overview;

/**
 * Cancel of Overview's dialog 10: the week program is not activated.
 */
public class ActivateCancelListener extends RemoveDialogListener {

    public ActivateCancelListener(Overview overview) {
        super(overview, 10);
    }
}
