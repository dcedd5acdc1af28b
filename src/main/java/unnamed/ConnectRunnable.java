/*
 * A background loop that advances the progress while connecting. Every 100 ms it raises
 * Connection's progress value by one under the progress lock and messages the ConnectHandler to
 * redraw. It ends on a stop request, on destroy or on an interrupt.
 */
package unnamed;

import com.eq_3.Connection;

/**
 * Counts the progress up while connecting, until stop is requested or the activity is destroyed.
 * It stops short of 100 %, which only a loaded state sets.
 */
public class ConnectRunnable implements Runnable {

    private final Connection connection;

    public ConnectRunnable(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        // each connection (a "Try again" too) counts from 0
        synchronized (Connection.getProgressLock(connection)) {
            Connection.setProgressValue(connection, 0);
        }
        while (!Connection.checkStopRequested(connection) && !Connection.checkDestroyed(connection)) {
            synchronized (Connection.getProgressLock(connection)) {
                // Caps the value at 95. After 95 loops, about 9.5 s, the bar holds there until
                // CubeStateHandler sets 100.
                if (Connection.getProgressValue(connection) < 95)
                    Connection.setProgressValue(connection, Connection.getProgressValue(connection) + 1);
            }
            Connection.getConnectHandler(connection).sendEmptyMessage(0);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the loop at once, without a last redraw.
                return;
            }
        }
    }
}
