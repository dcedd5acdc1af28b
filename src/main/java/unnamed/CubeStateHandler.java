/*
 * A handler on the main looper that receives CubeStateRunnable's result code as msg.what. Code 0
 * sets the bar to 100 % and opens the overview. Any other code opens the dialog with that id, for
 * example 3000 after a wrong password, and turns the button to try again.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.eq_3.Connection;

/**
 * Ends the connection: a loaded state sets 100 % and opens the overview; a failure shows its
 * dialog and turns the button to "Try again".
 */
public class CubeStateHandler extends Handler {

    private final Connection connection;

    public CubeStateHandler(Connection connection) {
        super(Looper.getMainLooper());
        this.connection = connection;
    }

    @Override
    public void handleMessage(Message msg) {
        if (Connection.checkDestroyed(connection))
            return;
        // Raised for either outcome, so ConnectRunnable's loop stops counting.
        Connection.setStopRequestedFlag(connection, true);
        if (msg.what == 0) {
            synchronized (Connection.getProgressLock(connection)) {
                Connection.getProgressBar(connection).setProgress(Connection.setProgressValue(connection, 100));
                Connection.getProgressText(connection).setText("100 %");
            }
            connection.openOverview();
        } else {
            connection.showDialog(msg.what);
            connection.setButtonState(Connection.tryAgainState);
        }
    }
}
