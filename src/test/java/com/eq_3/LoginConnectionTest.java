/*
 * Tests Login and Connection under Robolectric with a fresh portal and a MaxService whose binder
 * is registered for bindService, so both activities reach the same service. Login is checked for
 * keeping and clearing the stay-logged-in credentials. Connection is started with username and
 * passwd extras and checked for the dialog it shows on each kind of failure, for its Try again
 * button, and for cancelling while it still waits for the service.
 */
package com.eq_3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eq_3.soap.MaxService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import portal.PortalStub;
import unnamed.MaxBinder;
import unnamed.RoomList;

@RunWith(RobolectricTestRunner.class)
public class LoginConnectionTest {

    private PortalStub portal;

    @Before
    public void setUp() throws Exception {
        portal = Portal.start(Portal.HOUSES);
        IBinder binder = Robolectric.setupService(MaxService.class).onBind(null);
        RoomList.service = ((MaxBinder) binder).getService();
        // Registers the binder so that any bindService for MaxService from these activities
        // receives this same binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MaxService.class), binder);
        // Each test starts with no cube state in RoomList.
        RoomList.setCubeState(null);
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    private Connection connect(String user, String password) {
        Intent intent = new Intent().putExtra("username", user).putExtra("passwd", password);
        // setup runs Connection to the resumed state before the test looks at it.
        return Robolectric.buildActivity(Connection.class, intent).setup().get();
    }

    /** Waits for the dialog the connection shows and returns its message. */
    private String failure(Connection connection) throws InterruptedException {
        // The failure arrives on a worker thread's schedule, so this waits for a dialog to appear
        // rather than idling once.
        SplashScreenTest.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // A failure must not move on to another activity, and the control button must change to
        // Try again.
        assertNull(shadowOf(connection).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(connection.getString(R.string.try_again),
                ((Button) connection.findViewById(R.id.Button_Control)).getText().toString());
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void stayLoggedInLogsInOnTheNextStartAndIsClearedOtherwise() {
        ActivityController<Login> first = Robolectric.buildActivity(Login.class).setup();
        ((TextView) first.get().findViewById(R.id.EditText_UserName)).setText("demo");
        ((TextView) first.get().findViewById(R.id.EditText_Password)).setText("demo");
        ((CheckBox) first.get().findViewById(R.id.CheckBox_StayLogged)).setChecked(true);
        // Pausing is when the ticked box stores the login.
        first.pause();
        // With "demo" as the default, this fails both when no password was stored and when it was
        // stored as typed.
        assertNotEquals("demo", first.get().getPreferences(0).getString("password", "demo"));

        ActivityController<Login> second = Robolectric.buildActivity(Login.class).setup();
        // With a kept login, Login goes straight to Connection and passes the user and password it
        // recovered.
        Intent toConnection = shadowOf(second.get()).getNextStartedActivity();
        assertEquals("demo", toConnection.getStringExtra("username"));
        assertEquals("demo", toConnection.getStringExtra("passwd"));
        ((CheckBox) second.get().findViewById(R.id.CheckBox_StayLogged)).setChecked(false);
        // Unticking and pausing clears the kept login, so a third start neither moves on nor fills
        // the user field.
        second.pause();

        Login third = Robolectric.buildActivity(Login.class).setup().get();
        assertNull(shadowOf(third).getNextStartedActivity());
        assertEquals("", ((TextView) third.findViewById(R.id.EditText_UserName)).getText().toString());
    }

    @Test
    public void aRefusedLoginShowsUnknownUserAndItsOkGoesBackToLogin() throws Exception {
        Connection connection = connect("demo", "wrong");
        assertEquals(connection.getString(R.string.dialog_unknown_user), failure(connection));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK on the unknown-user dialog finishes Connection.
        assertTrue(connection.isFinishing());
    }

    @Test
    public void anAccountWithoutCubeShowsNoCube() throws Exception {
        Connection connection = connect("nocube", "nocube");
        assertEquals(connection.getString(R.string.dialog_no_connection_cube), failure(connection));

        // "Try again" after a slow failure counts from 0 again
        Connection.setProgressValue(connection, 50);
        connection.findViewById(R.id.Button_Control).performClick();
        TextView progress = Connection.getProgressText(connection);
        // Waiting for the text to leave "0 %" shows that the retry reset the count; a value below
        // 50 then shows it did not carry on from the old 50.
        SplashScreenTest.waitFor(() -> !progress.getText().toString().equals("0 %"));
        assertTrue(Integer.parseInt(progress.getText().toString().split(" ")[0]) < 50);
    }

    @Test
    public void anUnreachablePortalShowsNoConnectionAndTryAgainConnects() throws Exception {
        // Starting with the portal stopped makes the first attempt fail as unreachable.
        portal.stop();
        Connection connection = connect("demo", "demo");
        assertEquals(connection.getString(R.string.dialog_no_connection_server), failure(connection));

        portal = Portal.start(Portal.HOUSES);
        // Try again, with the portal running again, completes and starts Overview.
        connection.findViewById(R.id.Button_Control).performClick();
        SplashScreenTest.waitFor(() -> shadowOf(connection).peekNextStartedActivity() != null);
        assertEquals(Overview.class.getName(),
                shadowOf(connection).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelWhileWaitingForTheServiceStopsConnectingAndLeaves() throws Exception {
        MaxService service = RoomList.service;
        // Without a service, Connection keeps waiting, and the control button acts as cancel.
        RoomList.service = null;
        Connection connection = connect("demo", "demo");
        connection.findViewById(R.id.Button_Control).performClick();
        // Cancel finishes at once, and neither worker thread was ever created.
        assertTrue(connection.isFinishing());
        assertNull(Connection.getConnectThread(connection));
        assertNull(Connection.getCubeStateThread(connection));

        // The service appearing afterwards must not revive the connection: no rooms are loaded, no
        // activity starts and no dialog shows.
        RoomList.service = service;
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(RoomList.getRooms());
        assertNull(shadowOf(connection).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
