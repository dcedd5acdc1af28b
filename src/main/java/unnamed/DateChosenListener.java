/*
 * Copies the picked year, month and day onto the selected date while keeping its time of day, and
 * stores the result. It then writes the formatted date to the text and refreshes the highlights
 * and the display.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.eq_3.Dialog_when_to;

import java.util.Calendar;
import java.util.Date;

/**
 * Takes the day chosen in Dialog_when_to's date picker (dialog 20) as the day of the "until" date.
 */
public class DateChosenListener implements DatePickerDialog.OnDateSetListener {

    private final Dialog_when_to dialog;

    public DateChosenListener(Dialog_when_to dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Dialog_when_to.getSelectedDate(dialog));
        // The month is zero-based in both DatePicker and Calendar, so it passes through unchanged.
        calendar.set(year, month, dayOfMonth);
        Date date = Dialog_when_to.setSelectedDate(dialog, calendar.getTime());
        Dialog_when_to.setDateText(dialog, Dialog_when_to.getDateFormat(dialog).format(date));
        Dialog_when_to.resetHighlights(dialog);
        Dialog_when_to.refreshDisplay(dialog);
    }
}
