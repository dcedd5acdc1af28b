/*
 * When dialog 10 is saved, reads the detail that Overview selected and puts the house or that room
 * on its week program on a new thread. It then refreshes the detail on the UI thread.
 */
package unnamed;

import android.content.DialogInterface;

import com.eq_3.Overview;

/**
 * Save of Overview's dialog 10: puts the house or the room of the selected detail on its week program.
 */
public class ActivateSaveListener extends RemoveDialogListener {

    public ActivateSaveListener(Overview overview) {
        super(overview, 10);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DetailFragment detail = Overview.getSelectedItem(overview).detail;
        // the portal call on a worker thread; the detail shows the new state back on the UI thread
        new Thread(() -> {
            if (detail.isHouse)
                RoomList.service.setAllRoomsAuto();
            else
                RoomList.service.setRoomAutoMode(detail.index);
            overview.runOnUiThread(() -> {
                // Skips the refresh once the detail is no longer resumed, since showState() works
                // on its view.
                if (detail.isResumed())
                    detail.showState();
            });
        }).start();
        super.onClick(dialog, which);
    }
}
