/*
 * Reads the button's current state from Connection. In the cancel state it leaves through
 * onBackPressed(); otherwise it calls Connection.startConnection again. CubeStateHandler turns the
 * button to the try-again state after a failure.
 */
package unnamed;

import android.view.View;

import com.eq_3.Connection;

/**
 * The button of the connection screen: Cancel leaves as back does, Try again connects anew.
 */
public class ControlButtonListener implements View.OnClickListener {

    private final Connection connection;

    public ControlButtonListener(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void onClick(View view) {
        if (connection.getButtonState() == Connection.cancelState)
            connection.onBackPressed();
        else
            Connection.startConnection(connection);
    }
}
