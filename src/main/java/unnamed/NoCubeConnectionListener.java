package unnamed;

import android.content.DialogInterface;

import com.eq_3.Connection;

/**
 * OK of the dialog 2000 (the account has no cube): the user may try again or cancel.
 */
public class NoCubeConnectionListener implements DialogInterface.OnClickListener {

    public NoCubeConnectionListener(Connection connection) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
