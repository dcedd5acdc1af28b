package unnamed;

import android.content.DialogInterface;

import com.eq_3.Connection;

/**
 * OK of the dialog 1000 (portal unreachable): the user may try again or cancel.
 */
public class NoServerConnectionListener implements DialogInterface.OnClickListener {

    public NoServerConnectionListener(Connection connection) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
