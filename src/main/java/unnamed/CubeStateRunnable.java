/*
 * Waits in 50 ms steps until RoomList.service is bound, giving up on a cube stop or on destroy. It
 * then logs in, and only when that succeeds stores the user and password in RoomList. A failure
 * maps to a result code, which is sent to the CubeStateHandler unless the connection was stopped
 * or destroyed in the meantime.
 */
package unnamed;

import android.content.Intent;

import com.eq_3.Connection;
import com.eq_3.soap.MaxService;

import java.io.UncheckedIOException;

/**
 * Logs in through the bound MaxService with the intent's user and password and loads the cube
 * state into RoomList. Reports 0 (loaded), 1000 (portal unreachable), 2000 (the account has no
 * cube) or 3000 (unknown user or wrong password) to the CubeStateHandler.
 */
public class CubeStateRunnable implements Runnable {

    private final Connection connection;

    public CubeStateRunnable(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        Intent intent = connection.getIntent();
        int result = 0;
        try {
            while (RoomList.service == null) {
                if (Connection.checkCubeStopRequested(connection) || Connection.checkDestroyed(connection))
                    return;
                Thread.sleep(50);
            }
            MaxService service = RoomList.service;
            service.login(intent.getStringExtra("username"), intent.getStringExtra("passwd"));
            RoomList.username = intent.getStringExtra("username");
            RoomList.password = intent.getStringExtra("passwd");
        } catch (InterruptedException e) {
            return;
        } catch (UncheckedIOException e) {
            // Caught before Exception so that an unreachable portal is not counted as a refused
            // login.
            result = 1000;
        } catch (Exception e) {
            // MaxService says so when the portal logged in but sent no state
            result = "Server data is not SoapObject".equals(e.getMessage()) ? 2000 : 3000;
        }
        if (!Connection.checkCubeStopRequested(connection) && !Connection.checkDestroyed(connection))
            Connection.getCubeStateHandler(connection).sendEmptyMessage(result);
    }
}
