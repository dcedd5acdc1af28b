package unnamed;

import android.app.Activity;

import com.eq_3.R;

/**
 * Tells a tablet from a phone by the layout in use: only the tablet's tablet_layout has detailContainer.
 */
public class ScreenUtil {

    public static boolean isTablet(Activity activity) {
        return activity.findViewById(R.id.detailContainer) != null;
    }
}
