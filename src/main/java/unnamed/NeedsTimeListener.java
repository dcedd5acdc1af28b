package unnamed;

import android.content.DialogInterface;

import com.eq_3.Dialog_when_to;

/**
 * OK of Dialog_when_to's "please choose a time" (dialog 24): opens the time picker (dialog 21).
 */
public class NeedsTimeListener implements DialogInterface.OnClickListener {

    private final Dialog_when_to dialog;

    public NeedsTimeListener(Dialog_when_to dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialog.showDialog(21);
    }
}
