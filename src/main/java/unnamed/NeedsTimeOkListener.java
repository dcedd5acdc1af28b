package unnamed;

import com.eq_3.Overview;

/**
 * OK of Overview's dialog 14 (a time is needed).
 */
public class NeedsTimeOkListener extends RemoveDialogListener {

    public NeedsTimeOkListener(Overview overview) {
        super(overview, 14);
    }
}
