/*
 * Tests Overview, the room list with its detail pane, under Robolectric. It runs against a portal
 * loaded from a houses description, with a MaxService logged in as demo and published through
 * RoomList.service and RoomList.username. Helpers click rows, buttons and error symbols, answer
 * alert dialogs after checking their message, and read the next started activity. Rows are checked
 * by name, by mode text and by the top-left pixel colour of each of three symbol slots, and the
 * w820dp qualifier picks the tablet layout.
 */
package com.eq_3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.eq_3.soap.MaxService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import portal.PortalStub;
import unnamed.MaxBinder;
import unnamed.RoomList;

@RunWith(RobolectricTestRunner.class)
public class OverviewTest {

    /**
     * Colours compared with the top-left pixel of a row's symbol bitmaps, one for each kind of
     * device problem; an empty slot counts as 0.
     */
    private static final int BATTERY = 0xFFE53935, WIFI = 0xFFFB8C00, WINDOW = 0xFF1E88E5;
    private PortalStub portal;
    private ActivityController<Overview> controller;
    private Overview overview;

    @Before
    public void setUp() throws Exception {
        // Every test uses the standard houses except
        // devicesNotReadyShowDialog15InsteadOfTheAction, which stops this portal and loads its own
        // file.
        load(Portal.HOUSES);
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    /** Starts the stand-in with these houses and logs in as the program does. */
    private void load(String houses) throws Exception {
        portal = Portal.start(houses);
        MaxService service = ((MaxBinder) Robolectric.setupService(MaxService.class).onBind(null)).getService();
        // The login happens before Overview starts, so Overview finds a service that is already
        // logged in.
        service.login("demo", "demo");
        RoomList.service = service;
        RoomList.username = "demo";
    }

    private void start() {
        controller = Robolectric.buildActivity(Overview.class).setup();
        overview = controller.get();
        idle();
    }

    /** Recreates Overview, as a rotation does. */
    private void recreate() {
        overview = controller.recreate().get();
        idle();
    }

    private static void idle() {
        // Only the main looper is idled here; work on other threads is waited for with
        // SplashScreenTest.waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) overview.findViewById(id)).getText().toString();
    }

    private ListView list() {
        return overview.findViewById(android.R.id.list);
    }

    private void clickRow(int row) {
        shadowOf(list()).performItemClick(row);
        idle();
    }

    private void click(int id) {
        overview.findViewById(id).performClick();
        idle();
    }

    private void clickError(int n) {
        ((ViewGroup) overview.findViewById(R.id.detailErrors)).getChildAt(n).performClick();
        idle();
    }

    /** Checks the message of the dialog on screen and presses its button. */
    private void answerDialog(String message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    private Intent started(String activity) {
        Intent intent = shadowOf(overview).getNextStartedActivity();
        assertEquals(activity, intent.getComponent().getClassName());
        return intent;
    }

    private void assertRow(int row, String name, String mode, int... symbols) {
        assertEquals(name, ((TextView) list().getChildAt(row).findViewById(R.id.rowName)).getText());
        // The mode text is trimmed, so padding in the row does not affect the comparison.
        assertEquals(mode, ((TextView) list().getChildAt(row).findViewById(R.id.rowMode)).getText().toString().trim());
        ViewGroup slots = list().getChildAt(row).findViewById(R.id.linearSymbols);
        assertEquals(3, slots.getChildCount());
        for (int i = 0; i < 3; i++) {
            BitmapDrawable symbol = (BitmapDrawable) ((ImageView) slots.getChildAt(i)).getDrawable();
            // A slot without a drawable counts as 0, so the symbols argument must give 0 for every
            // empty slot.
            assertEquals(symbols[i], symbol == null ? 0 : symbol.getBitmap().getPixel(0, 0));
        }
    }

    private void menu(int id) {
        // A fresh RoboMenu is filled by onCreateOptionsMenu each time, so the item is looked up in
        // the menu Overview itself builds.
        RoboMenu menu = new RoboMenu(overview);
        overview.onCreateOptionsMenu(menu);
        overview.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
        idle();
    }

    @Test
    public void theListShowsTheHouseThenOneRowARoom() {
        // Room index 0 is switched to automatic mode before the list is built, so its row shows
        // the end of the week program.
        RoomList.service.setRoomAutoMode(0);
        start();
        assertEquals(4, list().getCount());
        // The house row comes first with the BATTERY and WIFI symbols, followed by one row per
        // room.
        assertRow(0, "House", "", BATTERY, WIFI, 0);
        assertRow(1, "Living room", "Week program until " + RoomList.getAutoEndTime(0, false), 0, 0, 0);
        assertRow(2, "Bedroom", "Eco permanently", BATTERY, WINDOW, 0);
        assertRow(3, "Bathroom", "Normal until 01.01.30 12:00", WIFI, 0, 0);
        // The time stamp formats the cube state's time with the same helper used for the until
        // dates.
        assertEquals("As of " + RoomList.formatUntil(RoomList.getCubeState().getTime(), overview), text(R.id.timeStamp));
    }

    @Test
    public void onAPhoneARoomsDetailTakesThePlaceOfTheListUntilBack() {
        start();
        // Row 2 is Bedroom; on a phone the detail replaces the list, so list() returns null.
        clickRow(2);
        assertNull(list());
        assertEquals("Bedroom", text(R.id.detailName));
        assertEquals("16.0 °C", text(R.id.detailTemperature));
        assertEquals("Eco", text(R.id.detailMode));
        assertTrue(text(R.id.detailNextChange).endsWith(RoomList.getAutoEndTime(1, false)));
        // The error symbols sit two levels inside a MyScrollView.
        assertTrue(overview.findViewById(R.id.detailErrors).getParent().getParent() instanceof MyScrollView);
        // The selected room survives recreation, and back then returns to the full list of four
        // rows.
        recreate();
        assertEquals("Bedroom", text(R.id.detailName));
        overview.onBackPressed();
        idle();
        assertNull(overview.findViewById(R.id.detailName));
        assertEquals(4, list().getChildCount());
    }

    @Test
    @Config(qualifiers = "w820dp")
    public void onATabletTheHouseDetailStandsBesideTheListAndItsWeekProgramSetsAllRoomsAuto() throws Exception {
        // At 820dp the house detail is shown by default beside the list.
        start();
        assertEquals("House", text(R.id.detailName));
        assertEquals("19.8 °C", text(R.id.detailTemperature));
        click(R.id.detailComfort);
        // Comfort on the house opens Dialog_when_to with house set to true and mode 102.
        Intent intent = started("com.eq_3.Dialog_when_to");
        assertTrue(intent.getBooleanExtra("house", false));
        assertEquals(102, intent.getIntExtra("mode", 0));
        click(R.id.detailWeekProgram);
        // Declining the house week-program question changes nothing.
        answerDialog(overview.getString(R.string.activatesWP4house), AlertDialog.BUTTON_NEGATIVE);
        clickRow(3);
        assertEquals("Bathroom", text(R.id.detailName));
        assertEquals(4, list().getChildCount());
        // Bathroom's first error symbol explains its Wi-Fi problem.
        clickError(0);
        answerDialog(overview.getString(R.string.errorDescritptionNoWifi), AlertDialog.BUTTON_POSITIVE);
        click(R.id.detailWeekProgram);
        // For a room, the question ends with the room's name. Accepting it makes only that room
        // Auto: the portal shows Auto for room 3 while room 1 stays Permanently.
        answerDialog(overview.getString(R.string.activatesWP4room) + " Bathroom", AlertDialog.BUTTON_POSITIVE);
        // The mode changes on a worker thread, so the test waits for the detail text to change.
        SplashScreenTest.waitFor(() -> text(R.id.detailMode).equals(overview.getString(R.string.Auto)));
        assertEquals("Auto", portal.mode("demo", 3));
        assertEquals("Permanently", portal.mode("demo", 1));
        assertRow(3, "Bathroom", "Week program until " + RoomList.getAutoEndTime(2, false), WIFI, 0, 0);
        shadowOf(overview.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(overview, MaxService.class), new MaxBinder(RoomList.service));
        Robolectric.setupActivity(Login.class).login("demo", "demo"); // Login holds the binding, as after a real login
        recreate();
        assertEquals("Bathroom", text(R.id.detailName));
        clickRow(3); // the list, rebuilt, still reads the week program's end from MaxService
    }

    @Test
    public void aRoomsActionsOpenDialogWhenToAndItsSymbolsExplainThemselves() throws Exception {
        start();
        clickRow(2);
        // Eco on Bedroom sends the room's eco temperature 16.0, mode 101 and room index 1.
        click(R.id.detailEco);
        Intent intent = started("com.eq_3.Dialog_when_to");
        assertFalse(intent.getBooleanExtra("house", true));
        assertEquals(16.0, intent.getDoubleExtra("temp", 0), 0);
        assertEquals(101, intent.getIntExtra("mode", 0));
        assertEquals(1, intent.getIntExtra("roomId", 0));
        ((NumberPicker) overview.findViewById(R.id.detailTemperaturePicker)).setValue(41);
        // With the picker at 41, Set temperature sends 20.5 with mode 100.
        click(R.id.detailSetTemperature);
        intent = started("com.eq_3.Dialog_when_to");
        assertEquals(20.5, intent.getDoubleExtra("temp", 0), 0);
        assertEquals(100, intent.getIntExtra("mode", 0));
        // Sessions expire before the save, so the save only succeeds if it logs in again.
        portal.expireSessions();
        Dialog_when_to dialog = Robolectric.buildActivity(Dialog_when_to.class, intent).setup().get();
        dialog.findViewById(R.id.dialog_save_btn).performClick();
        SplashScreenTest.waitFor(dialog::isFinishing);
        // Pause and resume reload the data, and the detail then shows the saved 20.5.
        controller.pause().resume();
        assertEquals("20.5 °C", text(R.id.detailTemperature));
        // Bedroom's first symbol explains the low battery and its second the window.
        clickError(0);
        answerDialog(overview.getString(R.string.errorDescritptionLowBattery), AlertDialog.BUTTON_POSITIVE);
        clickError(1);
        answerDialog(overview.getString(R.string.stateinvalidWindow), AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void devicesNotReadyShowDialog15InsteadOfTheAction() throws Exception {
        // A one-room account whose only device is not initialized.
        File houses = File.createTempFile("houses", ".txt");
        Files.write(houses.toPath(), List.of("account demo demo", "room 1 17.0 21.0 21.0 Permanently - Hall",
                "day * 24:00=17.0", "device Ok NotInitialized uninitialized Thermostat hall"));
        portal.stop();
        load(houses.getPath());
        start();
        clickRow(1);
        click(R.id.detailWeekProgram);
        // Week program then shows the not-ready dialog instead, and the room keeps its permanent
        // mode.
        answerDialog(overview.getString(R.string.stateinvalid), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Permanently", portal.mode("demo", 1));
    }

    @Test
    public void theMenuRefreshesShowsTheImprintAndLogsOut() {
        start();
        // Refresh starts Connection again for the current user.
        menu(R.id.refresh);
        assertEquals("demo", started(Connection.class.getName()).getStringExtra("username"));
        menu(R.id.imprint);
        WebView imprint = overview.findViewById(R.id.imprint_web_view);
        assertEquals("file:///android_asset/imprint.html", shadowOf(imprint).getLastLoadedUrl());
        // Logout finishes Overview.
        menu(R.id.logout);
        assertTrue(overview.isFinishing());
    }

    @Test
    @Config(qualifiers = "w820dp")
    public void aRestartOrALostStateLeadsBackToLogin() {
        ActivityController<Overview> controller = Robolectric.buildActivity(Overview.class).setup();
        // Coming back through a restart sends the user to Login.
        overview = controller.pause().stop().restart().get();
        started(Login.class.getName());
        // With no cube state, a new Overview shows the no-connection dialog; its OK leads to Login
        // and finishes Overview.
        RoomList.setCubeState(null);
        start();
        answerDialog(overview.getString(R.string.dialog_no_connection_server), AlertDialog.BUTTON_POSITIVE);
        started(Login.class.getName());
        assertTrue(overview.isFinishing());
    }
}
