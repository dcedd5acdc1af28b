/*
 * Exercises Dialog_when_to against a portal started for each test and a MaxService that is already
 * logged in as demo and published through RoomList.service. Each test opens the dialog with the
 * extras a detail screen would send and works its date and time pickers through the most recent
 * dialog. It then saves, waits for the save's worker thread to finish the activity, and reads the
 * resulting mode, temperature and end time from the portal by room number.
 */
package com.eq_3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.eq_3.soap.MaxService;

import portal.PortalStub;
import unnamed.MaxBinder;
import unnamed.PageFlipper;
import unnamed.RoomList;

@RunWith(RobolectricTestRunner.class)
public class DialogWhenToTest {

    private PortalStub portal;
    /**
     * Every opened controller is kept so that tearDown can destroy it before the portal stops.
     */
    private final List<ActivityController<Dialog_when_to>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        portal = Portal.start(Portal.HOUSES);
        // Binding is done by hand: the binder returned by onBind is a MaxBinder that hands out the
        // running service.
        MaxService service = ((MaxBinder) Robolectric.setupService(MaxService.class).onBind(null)).getService();
        service.login("demo", "demo");
        RoomList.service = service;
    }

    @After
    public void tearDown() {
        for (ActivityController<Dialog_when_to> controller : opened)
            controller.destroy();
        portal.stop();
    }

    /** Opens the dialog with the extras a detail screen sends. */
    private Dialog_when_to open(boolean house, double temperature, int mode, int roomId) {
        // Extras as used in these tests: house selects the whole house over one room; mode is 0
        // for a plain room setting and 100, 101 or 102 for set temperature, eco or comfort; roomId
        // is an index into the account's rooms.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Dialog_when_to.class).putExtra("house", house)
                .putExtra("temp", temperature).putExtra("mode", mode).putExtra("roomId", roomId);
        opened.add(Robolectric.buildActivity(Dialog_when_to.class, intent).setup());
        return opened.get(opened.size() - 1).get();
    }

    /** Clicks a view, sets the picker it opens to the day or time and clicks OK. */
    private void choose(Dialog_when_to dialog, int field, Calendar when) {
        dialog.findViewById(field).performClick();
        // The picker that the click opened is the most recently created dialog.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The date picker and the time picker take different fields of the same Calendar;
        // whichever one opened is set.
        if (picker instanceof DatePickerDialog)
            ((DatePickerDialog) picker).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        else
            ((TimePickerDialog) picker).updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the callback posted by the OK click, which updates the dialog's fields.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves and waits for the save's worker thread to finish the dialog. */
    private static void save(Dialog_when_to dialog) throws InterruptedException {
        dialog.findViewById(R.id.dialog_save_btn).performClick();
        SplashScreenTest.waitFor(dialog::isFinishing);
        assertTrue(dialog.isFinishing());
    }

    /**
     * With zero seconds and milliseconds, the value equals to the millisecond the end time the
     * portal stores when it is chosen in both pickers.
     */
    private static Calendar tomorrowAtHalfPastSix() {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 1);
        when.set(Calendar.HOUR_OF_DAY, 18);
        when.set(Calendar.MINUTE, 30);
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        return when;
    }

    @Test
    public void aRoomIsSetPermanentlyOrUntilADateAndTime() throws Exception {
        // roomId 1 is the account's second room, so the portal's room number here is 2. With no
        // date or time chosen, the save is permanent.
        Dialog_when_to bedroom = open(false, 20.0, 0, 1);
        assertTrue(bedroom.getWindow().isFloating());
        assertEquals("Bedroom", ((TextView) bedroom.findViewById(R.id.dialog_roomName)).getText().toString());
        save(bedroom);
        assertEquals("Permanently", portal.mode("demo", 2));
        assertEquals(20.0, portal.temperature("demo", 2), 0);

        // roomId 0 is the portal's room 1. Choosing both a date and a time makes the save
        // temporary, ending exactly at that moment.
        Dialog_when_to livingRoom = open(false, 19.5, 0, 0);
        Calendar until = tomorrowAtHalfPastSix();
        choose(livingRoom, R.id.dialog_dateField, until);
        choose(livingRoom, R.id.dialog_timeField, until);
        save(livingRoom);
        assertEquals("Temporary", portal.mode("demo", 1));
        assertEquals(19.5, portal.temperature("demo", 1), 0);
        assertEquals(until.getTimeInMillis(), portal.until("demo", 1));
    }

    @Test
    public void theHouseIsSetInEachMode() throws Exception {
        // Mode 100 stores the given 18.5 permanently, as room 3 shows.
        save(open(true, 18.5, 100, 0));
        assertEquals(18.5, portal.temperature("demo", 3), 0);
        assertEquals("Permanently", portal.mode("demo", 3));

        // With mode 101, room 2 gets 16.0 rather than the 17.0 extra, so eco uses each room's own
        // value. Choosing only a time still makes the setting temporary.
        Dialog_when_to eco = open(true, 17.0, 101, 0);
        Calendar until = tomorrowAtHalfPastSix();
        choose(eco, R.id.dialog_timeField, until);
        save(eco);
        assertEquals(16.0, portal.temperature("demo", 2), 0);
        assertEquals("Temporary", portal.mode("demo", 2));

        // Mode 102 also ignores the 21.0 extra: room 3 ends at 23.0.
        save(open(true, 21.0, 102, 0));
        assertEquals(23.0, portal.temperature("demo", 3), 0);
        assertEquals("Permanently", portal.mode("demo", 3));
    }

    @Test
    public void untilWithoutATimeAsksForOne() {
        Dialog_when_to dialog = open(false, 19.5, 0, 0);
        // Clicking the checkbox turns permanent off, so a date alone is not enough to save.
        dialog.findViewById(R.id.dialog_permanent_chkbox).performClick();
        choose(dialog, R.id.dialog_dateField, tomorrowAtHalfPastSix());
        dialog.findViewById(R.id.dialog_save_btn).performClick();
        AlertDialog needsTime = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(dialog.getString(R.string.needsTime), shadowOf(needsTime).getMessage().toString());
        assertFalse(dialog.isFinishing());
        // Nothing was written: room 1 still holds the temperature it started with.
        assertEquals(21.0, portal.temperature("demo", 1), 0);

        needsTime.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK on the reminder opens the time picker straight away.
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
    }

    @Test
    public void theDateFieldSaysTodayForToday() {
        Dialog_when_to dialog = open(false, 19.5, 0, 0);
        TextView date = dialog.findViewById(R.id.dialog_dateField);
        // The date field starts on today and shows the word instead of a date.
        assertEquals(dialog.getString(R.string.today), date.getText().toString());
        Calendar tomorrow = tomorrowAtHalfPastSix();
        choose(dialog, R.id.dialog_dateField, tomorrow);
        // Any other day is shown as day, month and four-digit year.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(tomorrow.getTime()), date.getText().toString());
        choose(dialog, R.id.dialog_dateField, Calendar.getInstance());
        assertEquals(dialog.getString(R.string.today), date.getText().toString());
    }

    @Test
    public void theHouseShowsAPagePerRoomPagedUntilTheUserFlips() throws Exception {
        // Mode 100 hides the page flipper altogether.
        assertEquals(View.GONE, open(true, 18.5, 100, 0).findViewById(R.id.flipperLayout).getVisibility());

        Dialog_when_to dialog = open(true, 17.0, 101, 0);
        PageFlipper flipper = Dialog_when_to.getPageFlipper(dialog);
        // One page per room of the house.
        assertEquals(3, flipper.getChildCount());
        // Waits up to five seconds, in 100 ms steps, for the automatic advance to page 1; the
        // sleep gives the scroll thread time to post it.
        for (int i = 0; i < 50 && flipper.getDisplayedChild() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, flipper.getDisplayedChild());

        // A leftward swipe from x 200 to x 20 moves forward one page; the second swipe wraps from
        // page 2 back to 0.
        flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 20, 10, 0));
        assertEquals(2, flipper.getDisplayedChild());
        flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 20, 10, 0));
        assertEquals(0, flipper.getDisplayedChild());
        // A user swipe ends the automatic scrolling, so its thread has finished within a second.
        Dialog_when_to.getScrollThread(dialog).join(1000);
        assertFalse(Dialog_when_to.getScrollThread(dialog).isAlive());
    }
}
