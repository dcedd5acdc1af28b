/*
 * Reacts to the time picker by merging the chosen hour and minute into the dialog's selected date
 * while keeping its day, and stores the result back. It then writes the formatted time into the
 * time field, marks that field activated, clears the highlights and redraws the dialog.
 */
package unnamed;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.eq_3.Dialog_when_to;

import java.util.Calendar;
import java.util.Date;

/**
 * Takes the time chosen in Dialog_when_to's time picker (dialog 21) as the time of the "until"
 * date, and marks the time field as chosen (activated) for DialogClickListener.
 */
public class TimeChosenListener implements TimePickerDialog.OnTimeSetListener {

    private final Dialog_when_to dialog;

    public TimeChosenListener(Dialog_when_to dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Starting from the stored date keeps the chosen day, and its seconds and milliseconds
        // carry over unchanged.
        calendar.setTime(Dialog_when_to.getSelectedDate(dialog));
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        // The text is formatted from the date that setSelectedDate returns, not from the local
        // calendar.
        Date date = Dialog_when_to.setSelectedDate(dialog, calendar.getTime());
        Dialog_when_to.setTimeText(dialog, Dialog_when_to.getTimeFormat(dialog).format(date));
        Dialog_when_to.getTimeField(dialog).setActivated(true);
        Dialog_when_to.resetHighlights(dialog);
        Dialog_when_to.refreshDisplay(dialog);
    }
}
