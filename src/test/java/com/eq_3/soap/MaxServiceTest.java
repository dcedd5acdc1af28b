package com.eq_3.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eq_3.Portal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import portal.PortalStub;
import unnamed.DeviceError;
import unnamed.DeviceErrorType;
import unnamed.MaxBinder;
import unnamed.Room;
import unnamed.SoapClient;

@RunWith(RobolectricTestRunner.class)
public class MaxServiceTest {

    private PortalStub portal;
    private MaxService service;

    @Before
    public void setUp() throws Exception {
        portal = Portal.start(Portal.HOUSES);
        // The service is taken from its binder's getService, so no bindService round trip is
        // involved.
        service = ((MaxBinder) Robolectric.setupService(MaxService.class).onBind(null)).getService();
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    private Room room(int index) {
        // The cast is needed because the elements of getRooms are not typed as Room.
        return (Room) service.getRooms().get(index);
    }

    private void login() {
        service.login("demo", "demo");
    }

    @Test
    public void loginLoadsTheHouseAndCommandsReachThePortal() {
        login();
        assertEquals(3, service.getRooms().size());
        assertEquals("Living room", room(0).getName());

        assertTrue(service.setTemperature(19.5, 0));
        assertEquals(19.5, portal.temperature("demo", 1), 0);
        assertEquals("Permanently", portal.mode("demo", 1));
        assertEquals("Normal", room(0).getPresetName());

        Date until = new Date(System.currentTimeMillis() + 3600000);
        assertTrue(service.setTemperatureUntil(until, 16.0, 1));
        assertEquals("Temporary", portal.mode("demo", 2));
        assertEquals(until.getTime(), portal.until("demo", 2));
        assertEquals("Eco", room(1).getPresetName());

        assertTrue(service.setRoomAutoMode(2));
        assertEquals("Auto", portal.mode("demo", 3));
        assertEquals(portal.temperature("demo", 3), room(2).getTemperature(), 0);
        assertEquals(portal.until("demo", 3), room(2).getUntil().getTime());

        service.refreshCubeState();
        assertEquals(19.5, room(0).getTemperature(), 0);

        service.onDestroy();
        assertEquals(PortalStub.NOT_AUTHENTICATED, SoapClient.getInstance().call("getMaxCubeState"));
    }

    @Test
    public void allRoomsCommandsChangeEveryRoom() {
        login();
        // Not every room starts in Auto: room 3 is Temporary in the data, as
        // anUnknownPresetChangesNothing also shows.
        assertFalse(service.allRoomsAuto());
        assertTrue(service.setAllRoomsAuto());
        assertTrue(service.allRoomsAuto());
        assertEquals("Auto", portal.mode("demo", 2));

        assertTrue(service.setAllTemperatures(20.0));
        assertTrue(service.allRoomsSameTemperature());
        assertEquals(20.0, portal.temperature("demo", 3), 0);

        // 101 selects each room's eco value and 102 its comfort value; the eco values differ
        // between rooms (room 2 has 16.0), so the temperatures stop being all equal.
        assertTrue(service.setAllRoomsPreset(101));
        assertEquals(16.0, portal.temperature("demo", 2), 0);
        assertEquals(service.getString(com.eq_3.R.string.Eco), service.getModeName());
        assertFalse(service.allRoomsSameTemperature());

        Date until = new Date(System.currentTimeMillis() + 7200000);
        assertTrue(service.setAllRoomsPresetUntil(102, until));
        assertEquals("Temporary", portal.mode("demo", 1));
        assertEquals(21.0, portal.temperature("demo", 1), 0);
        assertEquals(service.getString(com.eq_3.R.string.Comfort), service.getModeName());

        assertTrue(service.setAllTemperaturesUntil(until, 18.5));
        assertEquals(18.5, portal.temperature("demo", 2), 0);
    }

    @Test
    public void queriesReportTheLoadedState() {
        login();
        // The averages run over the three rooms: eco values sum to 51, giving 17.0, comfort values
        // to 64; an unknown preset gives 0.0. Right after login getModeName is expected to be
        // empty.
        assertEquals(17.0, service.getAverageTemperature(101), 1e-9);
        assertEquals(64.0 / 3, service.getAverageTemperature(102), 1e-9);
        assertEquals(0.0, service.getAverageTemperature(7), 0);
        assertEquals("", service.getModeName());

        List<DeviceError> errors = service.getDeviceErrors();
        assertEquals(2, errors.size());
        assertEquals(DeviceErrorType.batteryLow, errors.get(0).getType());
        assertEquals("Thermostat bedroom", errors.get(0).getName());
        assertEquals(DeviceErrorType.transmitError, errors.get(1).getType());
        assertEquals(0, service.getRoomErrors(0).size());
        assertEquals(DeviceErrorType.transmitError, ((DeviceError) service.getRoomErrors(2).get(0)).getType());

        assertTrue(service.hasOpenWindow(1));
        assertFalse(service.hasOpenWindow(0));
        assertTrue(service.hasAnyRoomFlag());
        assertTrue(service.checkRoomStates(room(0).getDeviceStates()));
        assertFalse(service.isPermanent());
        // For room 0 the label is expected to be a time ending in the oclock string, unlike the
        // date label in the last test.
        assertTrue(service.getNextChangeLabel(0, false).endsWith(service.getString(com.eq_3.R.string.oclock)));
    }

    @Test
    public void anExpiredSessionLogsInAgainOnceAndResends() {
        login();
        for (int i = 0; i < 2; i++) {
            portal.expireSessions();
            assertTrue(service.setTemperature(22.0 + i, 0));
            assertEquals(22.0 + i, portal.temperature("demo", 1), 0);
        }
        // A state refresh after expiry recovers the same way and reads back 23.0, the value from
        // the last pass.
        portal.expireSessions();
        service.refreshCubeState();
        assertEquals(23.0, room(0).getTemperature(), 0);
    }

    @Test
    public void aCommandThePortalDoesNotTakePostsTheErrorAndFails() throws Exception {
        login();
        portal.stop();
        assertFalse(service.setTemperature(25.0, 0));
        assertEquals(21.0, room(0).getTemperature(), 0);
        try {
            service.sendCommand(new unnamed.AutoModeCommand(1));
            fail();
        } catch (Exception e) {
            assertNotNull(e.getMessage());
        }
        // The error toast is posted to the main looper, so it shows up only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(service.getString(com.eq_3.R.string.dialog_no_connection_server), ShadowToast.getTextOfLatestToast());
        portal = Portal.start(Portal.HOUSES);
    }

    @Test
    public void aRefusedLoginOrAnAccountWithoutCubeThrows() {
        // The first pair fails at login with the refused fault; nocube logs in, but its account
        // has no rooms, so getMaxCubeState gives the no-cube fault. Either way the service is
        // expected to keep no rooms.
        for (String[] account : new String[][] {{"demo", "wrong"}, {"nocube", "nocube"}}) {
            try {
                service.login(account[0], account[1]);
                fail();
            } catch (Exception e) {
                assertEquals(null, service.getRooms());
            }
        }
    }

    @Test
    public void anUnknownPresetChangesNothing() {
        login();
        // 100 is neither 101 nor 102: the calls still return true but change no room, so room 1
        // keeps 21.0 and room 3 stays Temporary.
        assertTrue(service.setAllRoomsPreset(100));
        assertTrue(service.setAllRoomsPresetUntil(100, new Date()));
        assertEquals(21.0, portal.temperature("demo", 1), 0);
        assertEquals("Temporary", portal.mode("demo", 3));
    }

    @Test
    public void theNextChangeLabelWrapsToTheFirstDay() throws Exception {
        // A week program that starts tomorrow and ends with today, whose only slice has ended.
        List<String> lines = new ArrayList<>(List.of("account week week",
                "room 1 17.0 21.0 21.0 Auto - Hall", "device Ok Initialized - Thermostat hall"));
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < 7; i++) {
            day.add(Calendar.DAY_OF_MONTH, 1);
            lines.add("day " + new SimpleDateFormat("EEEE", Locale.ENGLISH).format(day.getTime()) + " 00:00=17.0");
        }
        File houses = File.createTempFile("houses", ".txt");
        Files.write(houses.toPath(), lines);
        portal.stop();
        portal = Portal.start(houses.getPath());
        service.login("week", "week");

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The only slice ends at 00:00, never later than the current time, so nothing is left
        // today and the label is expected to be the next day's date, reached by wrapping from the
        // last listed day (today) to the first (tomorrow).
        assertEquals(new SimpleDateFormat("dd.MM.yy").format(tomorrow.getTime()), service.getNextChangeLabel(0, false));
    }
}
