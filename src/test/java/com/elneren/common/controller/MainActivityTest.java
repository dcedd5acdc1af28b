/*
 * Drives MainActivity end to end under Robolectric against a portal started fresh from
 * Portal.HOUSES for every test. Each test builds the activity and settles the loopers so that
 * background requests and the UI updates they post are finished. It then works the login, error,
 * no-network and imprint dialogs by fragment tag and reads the room rows from the main fragment's
 * list adapter. Polling is observed both through getPollingThread().isRunning() and through rows
 * changing after a portal temperature is altered and the clock is advanced.
 */
package com.elneren.common.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.elneren.common.R;
import com.eq_3.Portal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import portal.PortalStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Reassigned when a test restarts the portal, so tearDown stops whichever instance is current.
     */
    private PortalStub portal;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        portal = Portal.start(Portal.HOUSES);
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    /** Runs the main looper and the request thread until both are idle. */
    private static void settle() {
        // Four passes over every looper are made because idling one looper can post work to
        // another, for example a reply from the request thread that then updates the UI; loopers
        // whose threads have ended are skipped.
        for (int i = 0; i < 4; i++)
            for (Looper looper : ShadowLooper.getAllLoopers())
                if (looper.getThread().isAlive())
                    shadowOf(looper).idle();
    }

    private void start() {
        // setup() takes the activity through create, start and resume, so anything these steps
        // queue is already pending when settle runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
    }

    /** The view of the dialog of that tag while it is shown, else null. */
    private View dialog(String tag) {
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A dialog that was added but is not visible counts as absent, so tests can check a
        // dismissed dialog with assertNull.
        return dialog != null && dialog.isVisible() ? dialog.getView() : null;
    }

    /** Presses back on the dialog of that tag. */
    private void back(String tag) {
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().onBackPressed();
        // Back goes to the Dialog itself, so the dialog's own cancel handling runs rather than the
        // activity's onBackPressed.
        settle();
    }

    /**
     * Every field lookup goes through dialog(), so this throws a NullPointerException when the
     * login dialog is not showing, which doubles as a check that it is.
     */
    private void logIn(String user, String password) {
        ((EditText) dialog("loginDialogFragment").findViewById(R.id.login_user)).setText(user);
        ((EditText) dialog("loginDialogFragment").findViewById(R.id.login_password)).setText(password);
        dialog("loginDialogFragment").findViewById(R.id.login_button).performClick();
        settle();
    }

    private void startLoggedIn() {
        start();
        logIn("demo", "demo");
    }

    private String row(int index) {
        // Rows are plain strings from the adapter: name, temperature and mode joined by three
        // spaces.
        return (String) activity.getMainFragment().getListAdapter().getItem(index);
    }

    private void waitSeconds(int seconds) {
        // Advances the main looper's clock by that many seconds, firing delayed posts such as
        // polls, then settles the other loopers.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        settle();
    }

    @Test
    public void firstStartAsksForTheLoginAndShowsTheRooms() {
        start();
        logIn("", "");
        TextView message = dialog("loginDialogFragment").findViewById(R.id.login_message);
        // Empty credentials and a wrong password both leave the same refusal text in the dialog.
        assertEquals(PortalStub.LOGIN_REFUSED, message.getText().toString());
        logIn("demo", "wrong");
        assertEquals(PortalStub.LOGIN_REFUSED, message.getText().toString());
        logIn("demo", "demo");
        // Once the login succeeds the dialog is gone and the list holds the three rooms of the
        // demo account.
        assertNull(dialog("loginDialogFragment"));
        assertEquals(3, activity.getMainFragment().getListAdapter().getCount());
        assertEquals("Bathroom   22.5°C   Temporary", row(2));
        ArrayList<View> status = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(status, "Status", View.FIND_VIEWS_WITH_TEXT);
        // The status label ends with a two-digit hour and a two-digit minute.
        assertTrue(((TextView) status.get(0)).getText().toString().matches("Status \\d\\d:\\d\\d"));
        assertTrue(activity.getPollingThread().isRunning());
    }

    @Test
    public void aLaterStartLogsInWithTheKeptLogin() {
        startLoggedIn();
        controller.pause().stop().destroy();
        // With "demo" as the default, this fails both when nothing was stored and when the
        // password was stored as typed, so it checks that the kept password exists in some other
        // form.
        assertNotEquals("demo", activity.getSharedPreferences("login", 0).getString("password", "demo"));
        start();
        // The second start logs in by itself from the kept login, so no login dialog appears.
        assertNull(dialog("loginDialogFragment"));
        assertEquals("Living room   21.0°C   Permanently", row(0));
    }

    @Test
    public void aKeptLoginThePortalRefusesAsksForTheLogin() {
        // Seeds a kept login whose password the portal rejects.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("user", "demo").putString("password", "changed").commit();
        start();
        // A refused kept login gives no error dialog; the logIn below works only because the login
        // dialog is up instead.
        assertNull(dialog("errorDialogFragment"));
        logIn("demo", "demo");
        assertEquals("Living room   21.0°C   Permanently", row(0));
    }

    @Test
    public void aPollSeesAChangeMadeOnThePortal() {
        startLoggedIn();
        portal.setTemperature("demo", 1, 18.5);
        // Five seconds covers the first poll interval, after which the changed temperature shows
        // in row 0.
        waitSeconds(5);
        assertEquals("Living room   18.5°C   Permanently", row(0));
    }

    @Test
    public void noNetworkShowsItsDialogAndItsReturnTheLogin() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the same network info can be restored later in the test.
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        // As on a device, registering the receiver delivers the sticky connectivity broadcast.
        context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        start();
        assertNotNull(dialog("errorNoInternetDialogFragment"));
        assertNull(dialog("loginDialogFragment"));
        shadowOf(manager).setActiveNetworkInfo(network);
        // A new connectivity broadcast with the network back replaces the no-network dialog with
        // the login dialog.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertNull(dialog("errorNoInternetDialogFragment"));
        assertNotNull(dialog("loginDialogFragment"));
        // the network goes while the activity is in the foreground
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertNotNull(dialog("errorNoInternetDialogFragment"));
    }

    @Test
    public void logoutShowsTheLoginDialog() {
        startLoggedIn();
        shadowOf(activity).clickMenuItem(R.id.logout_item_abs);
        settle();
        assertNotNull(dialog("loginDialogFragment"));
        // Logging out stops polling.
        assertFalse(activity.getPollingThread().isRunning());
        controller.pause().stop().destroy();
        // The kept login was dropped, so a new start asks for the credentials again.
        start();
        assertNotNull(dialog("loginDialogFragment"));
    }

    @Test
    public void homeShowsTheImprintAlsoAfterARecreation() {
        startLoggedIn();
        // Recreating first makes sure the home item still works on the new instance.
        activity = controller.recreate().get();
        settle();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle();
        WebView page = dialog("imprintDialogFragment").findViewById(R.id.imprint_dialog_web_view);
        assertEquals("file:///android_asset/imprint.html", shadowOf(page).getLastLoadedUrl());
        // Polling is paused while the imprint is shown.
        assertFalse(activity.getPollingThread().isRunning());
        // Back leaves the imprint dialog up, since the next line still finds its OK button; only
        // OK closes it and resumes polling.
        back("imprintDialogFragment");
        dialog("imprintDialogFragment").findViewById(R.id.imprint_dialog_ok).performClick();
        assertTrue(activity.getPollingThread().isRunning());
    }

    @Test
    public void aStoppedPortalGivesTheErrorDialogAndItsOkResumesPolling() throws Exception {
        startLoggedIn();
        portal.stop();
        waitSeconds(5);
        // The first poll against the stopped portal fails, which stops polling and shows the error
        // dialog.
        assertFalse(activity.getPollingThread().isRunning());
        back("errorDialogFragment");
        // Back does not dismiss the error dialog.
        assertNotNull(dialog("errorDialogFragment"));
        portal = Portal.start(Portal.HOUSES); // knows no session: the poll logs in again
        portal.setTemperature("demo", 1, 18.5);
        // OK restarts polling; the next poll logs in again and reads the changed temperature.
        dialog("errorDialogFragment").findViewById(R.id.main_dialog_ok).performClick();
        waitSeconds(5);
        assertNull(dialog("errorDialogFragment"));
        assertEquals("Living room   18.5°C   Permanently", row(0));
    }

    @Test
    public void anAccountWithoutCubeGetsTheProductActivationDialog() {
        start();
        logIn("nocube", "nocube");
        assertNotNull(dialog("productActivationDialogFragment"));
        // No polling starts for an account without a cube.
        assertFalse(activity.getPollingThread().isRunning());
    }

    @Test
    public void backFinishes() {
        start();
        // Calling the activity's onBackPressed while the login dialog is still up finishes the
        // activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pollsComeAtTheIntervalsOfEQPollIntervalsAndTheLastRepeats() {
        startLoggedIn();
        int[] intervals = activity.getResources().getIntArray(R.array.EQPollIntervals);
        // The loop runs once more than the array has entries and reuses the last interval on the
        // extra pass, which shows that the last interval repeats. For intervals {5, 10}, for
        // example, it waits 4 then 1, 9 then 1, and 9 then 1 again. Each pass sets a new
        // temperature 10 + i and checks that it is absent one second before the interval ends and
        // present at its end.
        for (int i = 0; i <= intervals.length; i++) {
            portal.setTemperature("demo", 1, 10 + i);
            waitSeconds(intervals[Math.min(i, intervals.length - 1)] - 1);
            // 10.0 + i becomes text such as "12.0", which matches the one-decimal temperature in
            // the row.
            assertFalse(row(0).contains((10.0 + i) + "°C"));
            waitSeconds(1);
            assertTrue(row(0).contains((10.0 + i) + "°C"));
        }
    }

    @Test
    public void pauseStopsTheThreadsAndResumeStartsPollingAnew() {
        startLoggedIn();
        controller.pause();
        assertFalse(activity.getPollingThread().isRunning());
        // Pausing stops both the polling thread and the request thread; resuming starts polling
        // again.
        assertFalse(activity.getRequestThread().isRunning());
        controller.resume();
        assertTrue(activity.getPollingThread().isRunning());
    }
}
