/*
 * Passes the Overview and the fixed dialog id 13 to RemoveDialogListener and adds nothing of its
 * own.
 */
package unnamed;

import com.eq_3.Overview;

/**
 * OK of Overview's dialog 13 (a device is out of radio reach).
 */
public class TransmitErrorOkListener extends RemoveDialogListener {

    public TransmitErrorOkListener(Overview overview) {
        super(overview, 13);
    }
}
