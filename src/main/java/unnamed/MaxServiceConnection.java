package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.eq_3.Login;

/**
 * Connection of Login to MaxService: makes the bound service reachable as RoomList.service.
 */
public class MaxServiceConnection implements ServiceConnection {

    public MaxServiceConnection(Login login) {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        RoomList.service = ((MaxBinder) binder).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        RoomList.service = null;
    }
}
