package unnamed;

import android.content.DialogInterface;

import com.eq_3.Overview;

/**
 * The button of one of Overview's dialogs that closes it: Overview builds it afresh when it is shown again.
 */
public class RemoveDialogListener implements DialogInterface.OnClickListener {

    final Overview overview;
    private final int dialogId;

    RemoveDialogListener(Overview overview, int dialogId) {
        this.overview = overview;
        this.dialogId = dialogId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        overview.removeDialog(dialogId);
    }
}
