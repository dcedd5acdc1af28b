package unnamed;

import android.graphics.Color;
import android.view.View;

import com.eq_3.Dialog_when_to;
import com.eq_3.R;
import com.eq_3.soap.MaxService;

import java.util.Date;

/**
 * The clicks of Dialog_when_to: the permanent check box, the date and time fields (their pickers,
 * dialogs 20 and 21), save (through the bound MaxService) and cancel.
 */
public class DialogClickListener implements View.OnClickListener {

    private final Dialog_when_to dialog;

    public DialogClickListener(Dialog_when_to dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_permanent_chkbox:
                if (Dialog_when_to.getPermanentCheckBox(dialog).isChecked()) {
                    Dialog_when_to.getDateField(dialog).setBackgroundColor(Color.GRAY);
                    Dialog_when_to.getTimeField(dialog).setBackgroundColor(Color.GRAY);
                } else
                    Dialog_when_to.resetHighlights(dialog);
                break;
            case R.id.dialog_dateField:
                dialog.showDialog(20);
                break;
            case R.id.dialog_timeField:
                dialog.showDialog(21);
                break;
            case R.id.dialog_save_btn:
                save();
                break;
            case R.id.dialog_cancel_btn:
                dialog.finish();
        }
    }

    private void save() {
        boolean permanent = Dialog_when_to.getPermanentCheckBox(dialog).isChecked();
        // TimeChosenListener activates the time field when the user picks a time
        if (!permanent && !Dialog_when_to.getTimeField(dialog).isActivated()) {
            dialog.showDialog(24);
            return;
        }
        MaxService service = RoomList.service;
        double temperature = Dialog_when_to.getTemperature(dialog);
        int mode = Dialog_when_to.getMode(dialog);
        Date until = Dialog_when_to.getSelectedDate(dialog);
        // the portal call on a worker thread, as Connection makes its calls; finish back on the UI thread
        new Thread(() -> {
            if (!Dialog_when_to.getIsHouse(dialog)) {
                if (permanent)
                    service.setTemperature(temperature, Dialog_when_to.getRoomId(dialog));
                else
                    service.setTemperatureUntil(until, temperature, Dialog_when_to.getRoomId(dialog));
            } else if (mode == 100) {
                if (permanent)
                    service.setAllTemperatures(temperature);
                else
                    service.setAllTemperaturesUntil(until, temperature);
            } else if (permanent)
                service.setAllRoomsPreset(mode);
            else
                service.setAllRoomsPresetUntil(mode, until);
            dialog.runOnUiThread(dialog::finish);
        }).start();
    }
}
