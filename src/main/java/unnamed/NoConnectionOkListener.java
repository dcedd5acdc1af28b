package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.eq_3.Login;
import com.eq_3.Overview;

/**
 * OK of Overview's dialog 16 (the state is lost): back to Login.
 */
public class NoConnectionOkListener implements DialogInterface.OnClickListener {

    private final Overview overview;

    public NoConnectionOkListener(Overview overview) {
        this.overview = overview;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        overview.startActivity(new Intent(overview, Login.class));
        overview.finish();
    }
}
