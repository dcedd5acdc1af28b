package com.eq_3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.eq_3.soap.MaxService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import portal.PortalStub;
import unnamed.RoomList;

/**
 * The program's start as a user sees it: splash, login, connection against the portal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private PortalStub portal;

    @Before
    public void setUp() throws Exception {
        portal = Portal.start(Portal.HOUSES);
        // RoomList's static fields would otherwise carry over from an earlier test run in the same
        // sandbox.
        RoomList.service = null;
        RoomList.setCubeState(null);
        // The host hands MaxService's binder to bindService.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MaxService.class),
                Robolectric.setupService(MaxService.class).onBind(null));
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    /** Runs the main looper until the condition holds, for 10 s at the most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each sleep, so one that already holds returns at once;
        // on timeout the method simply returns and the caller's next assert fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Work posted to the main thread, such as results handed back from background threads,
            // runs only when the paused looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void splashOpensLoginAfterTwoSecondsAndALoginLoadsTheHouse() throws Exception {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Advancing the clock by 2 s runs the splash screen's delayed start; the assert above
        // shows nothing was started before that.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent toLogin = shadowOf(splash).getNextStartedActivity();
        assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the captured intent, so Login gets whatever the splash screen put into it.
        Login login = Robolectric.buildActivity(Login.class, toLogin).setup().get();
        ((TextView) login.findViewById(R.id.EditText_UserName)).setText("demo");
        ((TextView) login.findViewById(R.id.EditText_Password)).setText("demo");
        login.findViewById(R.id.Button_Login).performClick();
        Intent toConnection = shadowOf(login).getNextStartedActivity();
        assertEquals(Connection.class.getName(), toConnection.getComponent().getClassName());

        Connection connection = Robolectric.buildActivity(Connection.class, toConnection).setup().get();
        waitFor(() -> shadowOf(connection).peekNextStartedActivity() != null);
        Intent toOverview = shadowOf(connection).getNextStartedActivity();
        assertEquals(Overview.class.getName(), toOverview.getComponent().getClassName());
        assertEquals("100 %", ((TextView) connection.findViewById(R.id.TextView_progress)).getText().toString());
        // Three rooms is the house of the demo account in houses.txt.
        assertEquals(3, RoomList.getRooms().size());
        assertEquals("demo", RoomList.username);
        assertTrue(connection.isFinishing());
    }
}
