/*
 * Binds RemoveDialogListener to Overview's dialog 12 and adds nothing else.
 */
package unnamed;

import com.eq_3.Overview;

/**
 * OK of Overview's dialog 12 (a battery is low).
 */
public class BatteryLowOkListener extends RemoveDialogListener {

    public BatteryLowOkListener(Overview overview) {
        super(overview, 12);
    }
}
