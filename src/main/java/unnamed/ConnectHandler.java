/*
 * A Handler on the main looper that copies Connection's progress value to the bar and to the text
 * on every message, ignoring what the message holds.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.eq_3.Connection;

/**
 * Shows the progress value on the progress bar and as "N %".
 */
public class ConnectHandler extends Handler {

    private final Connection connection;

    public ConnectHandler(Connection connection) {
        super(Looper.getMainLooper());
        this.connection = connection;
    }

    @Override
    public void handleMessage(Message msg) {
        // Reads the value under the progress lock, so the bar and the text show the same number
        // while ConnectRunnable raises it.
        synchronized (Connection.getProgressLock(connection)) {
            Connection.getProgressBar(connection).setProgress(Connection.getProgressValue(connection));
            Connection.getProgressText(connection).setText(Connection.getProgressValue(connection) + " %");
        }
    }
}
