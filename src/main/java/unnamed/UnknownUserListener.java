/*
 * Button listener that ignores which button was pressed: it calls Connection.terminateConnection
 * on the owning Connection activity and then finishes that activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.eq_3.Connection;

/**
 * OK of the dialog 3000 (unknown user or wrong password): back to Login to type again.
 */
public class UnknownUserListener implements DialogInterface.OnClickListener {

    private final Connection connection;

    public UnknownUserListener(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Connection.terminateConnection(connection);
        connection.finish();
    }
}
