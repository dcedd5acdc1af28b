package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.eq_3.R;
import com.eq_3.soap.MaxService;

/**
 * Tells the user, on the main thread, that a command did not reach the cube (message 1000).
 */
public class ErrorHandler extends Handler {

    private final MaxService service;

    public ErrorHandler(MaxService service) {
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1000)
            Toast.makeText(service, R.string.dialog_no_connection_server, Toast.LENGTH_LONG).show();
    }
}
