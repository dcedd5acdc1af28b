/*
 * Hosts the app's single screen. On creation it loads portal settings from resources into the
 * static Configuration, builds the polling and request threads, and sets up MainFragment and the
 * dialog fragments. Each resume registers a connectivity receiver and runs the internet check.
 * That check either dismisses the no-internet dialog and starts login (automatic for a known user,
 * through the dialog otherwise), or stops both threads and shows the no-internet dialog. Pause
 * stops the threads, unregisters the receiver and has MainFragment save, and destroy tears the
 * threads down. The static weak self-reference, the isResumed flag and the receiver's remembered
 * network state tie these callbacks together.
 */
package com.elneren.common.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.elneren.common.R;
import com.elneren.common.backend.PollingThread;
import com.elneren.common.backend.RequestThread;
import com.elneren.common.helper.SharedPreferencesHelper;
import com.elneren.common.model.Configuration;

import java.lang.ref.WeakReference;

/**
 * MainActivity controls all dialogs, all connections control (polling, requests) and other controllers
 *
 */
public class MainActivity extends AppCompatActivity implements LoginDialogFragment.OnLoginListener {

    /**
     * Static so other classes can reach the current activity through getMainActivity(); being
     * weak, it does not keep a finished activity alive, so callers must check get() for null.
     */
    private static WeakReference<MainActivity> mainActivity;

    private MainFragment mainFragment;
    private LoginDialogFragment loginDialogFragment;


    private ErrorNoInternetDialogFragment errorNoInternetDialogFragment;
    private ProductActivationDialogFragment productActivationDialogFragment;
    private ErrorDialogFragment errorDialogFragment;
    private ImprintDialogFragment imprintDialogFragment;

    /**
     * Set in onResume and cleared by the receiver's first broadcast, so that broadcast does not
     * repeat the check onResume has just made.
     */
    private boolean isResumed;
    private static final String LOGIN_DIALOG_FRAGMENT_TAG = "loginDialogFragment";
    private static final String ERROR_DIALOG_FRAGMENT_TAG = "errorDialogFragment";
    private static final String IMPRINT_DIALOG_FRAGMENT_TAG = "imprintDialogFragment";
    private static final String ERROR_NO_INTERNET_DIALOG_FRAGMENT_TAG = "errorNoInternetDialogFragment";
    private static final String PRODUCT_ACTIVATION_DIALOG_FRAGMENT_TAG = "productActivationDialogFragment";



    private PollingThread pollingThread;
    private RequestThread requestThread;

    private ConnectivityManager connectivityManager;
    private ConnectivityReceiver connectivityReceiver;

    private IntentFilter intentFilter;

    private SharedPreferencesHelper sharedPreferencesHelper;

    private Menu menu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_fragment);
        mainActivity = new WeakReference<>(this);

        Resources res = getResources();

        // Configuration is static and refilled from resources on every creation, before the
        // threads are built.
        Configuration.setConfigBaseUrl(getString(R.string.EQPortalBaseURL));
        Configuration.setConfigPushInterval(res.getInteger(R.integer.EQPushInterval));
        Configuration.setConfigLingerTime(res.getInteger(R.integer.EQRoomSettingLingerTime));
        Configuration.setConfigPeriodicPolls(res.getIntArray(R.array.EQPollIntervals));
        Configuration.setActionBarImprintEnabled(res.getBoolean(R.bool.actionbarImprintEnabled));

        sharedPreferencesHelper = new SharedPreferencesHelper(this);

        if (pollingThread == null) {
            pollingThread = new PollingThread(mainActivity.get());
            Log.w("### dev", "new pollingThread instantiation");

        }
        if (requestThread == null) {
            requestThread = new RequestThread(mainActivity.get());
            Log.w("### dev", "new requestThread instantiation");
        }

        // Only a fresh start creates MainFragment here; after a recreation the fragment manager
        // restores the fragment that was showing.
        if (savedInstanceState == null) {
            getMainFragment();
        }
        // After a recreation the fragment manager holds the dialogs that were showing: those stay,
        // and as they are added before their windows show, show and dismiss go by isAdded().
        loginDialogFragment = restoredOr(LOGIN_DIALOG_FRAGMENT_TAG, getLoginDialogFragment());

        errorNoInternetDialogFragment = restoredOr(ERROR_NO_INTERNET_DIALOG_FRAGMENT_TAG, new ErrorNoInternetDialogFragment());

        productActivationDialogFragment = restoredOr(PRODUCT_ACTIVATION_DIALOG_FRAGMENT_TAG, new ProductActivationDialogFragment());
        errorDialogFragment = restoredOr(ERROR_DIALOG_FRAGMENT_TAG, new ErrorDialogFragment());
        imprintDialogFragment = restoredOr(IMPRINT_DIALOG_FRAGMENT_TAG, new ImprintDialogFragment());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            if (Configuration.isActionBarImprintEnabled()) {
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setIcon(R.drawable.ic_logo);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mainActivity == null) {
            mainActivity = new WeakReference<>(this);
        }
        isResumed = true;

        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
        }
        if (intentFilter == null) {
            intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        // Registered on every resume and unregistered in onPause, so connectivity changes are
        // handled only while the activity is in the foreground.
        this.registerReceiver(connectivityReceiver, intentFilter);

        this.showDialogWithCheck();

        if (pollingThread != null) {
            pollingThread.restartTimedPolling();
        }

        Log.i("### dev", "onResume(), called");
    }

    @Override
    protected void onPause() {

        // Threads are stopped before the receiver goes, so no polling runs while the activity is
        // paused; onResume restarts timed polling.
        if (pollingThread != null) {
            pollingThread.stopHandlerThread();
        }
        if (requestThread != null) {
            requestThread.stopHandlerThread();
        }
        if (connectivityReceiver != null) {
            // Clearing the remembered state means the first real change after the next resume is
            // compared against null and so always triggers a check.
            connectivityReceiver.resetDetailedState();
            this.unregisterReceiver(connectivityReceiver);
        }
        // Saving happens before super.onPause(), while the fragment is still fully active.
        getMainFragment().saveAppIfNeeded();

        Log.i("### dev", "onPause(), called");
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        Log.i("### dev", "onDestroy(), called");

        if (pollingThread != null) {
            Log.w("### dev", "onDestroy(), destroy pollingThread");
            pollingThread.destroy();
        }
        if (requestThread != null) {
            Log.w("### dev", "onDestroy(), destroy requestThread");
            requestThread.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.item_list, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The two checks are independent, and the item is always passed on to super.
        if (id == R.id.logout_item_abs) {
            logout();
        }

        if (id == android.R.id.home && Configuration.isActionBarImprintEnabled()) {
            showImprintDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    private void startLogIn() {
        // A known user is logged in through MainFragment without asking; otherwise the login
        // dialog collects the credentials.
        if (sharedPreferencesHelper.isUserKnown()) {
            startAutomaticLogin();
        } else {
            showLoginDialog();
        }
    }

    private void startAutomaticLogin() {
        getMainFragment().login();
    }

    /**
     * Check first internet connectivity. If available we start the login (automatic or via the
     * login dialog), else, when no internet is available, we stop all pollings and inform the user
     * with the no internet screen.
     */
    private void showDialogWithCheck() {
        if (isInternetAvailable()) {
            dismissNoInternetDialog();
            startLogIn();

        } else {
            // The login dialog is dismissed as well, so the no-internet dialog is the only one
            // left showing while offline.
            if (pollingThread != null) {
                pollingThread.stopHandlerThread();
            }
            if (requestThread != null) {
                requestThread.stopHandlerThread();
            }
            dismissLoginDialog();

            showNoInternetDialog();
        }
    }

    public void logout() {
        // a login the user logged out of is no longer kept (the next pause saves that)
        sharedPreferencesHelper.setLogin(null, null);
        // Online, polling stops and the user is asked to log in again; offline, the no-internet
        // dialog shows instead, and the error dialog is closed in both cases.
        if (isInternetAvailable()) {
            pollingThread.stopHandlerThread();
            showLoginDialog();
            dismissErrorDialog();
        } else {
            showNoInternetDialog();
            dismissErrorDialog();
        }

    }

    public void showLoginDialog() {
        // Any exception thrown by show is logged and swallowed, so a failed show does not crash
        // the caller.
        try {
            // The isAdded() guard keeps a second call from adding the same fragment twice, which
            // the fragment manager would reject.
            if (!getLoginDialogFragment().isAdded() &&
                    MainActivity.getMainActivity().get() != null) {
                getLoginDialogFragment().show(getSupportFragmentManager(), LOGIN_DIALOG_FRAGMENT_TAG);
            }
        } catch (Exception e) {
            Log.e("### dev", "Exception on showDialog >> ", e);
        }
    }


    public void dismissLoginDialog() {
        if (getLoginDialogFragment() != null && loginDialogFragment.isAdded()) {
            getLoginDialogFragment().dismiss();
            Log.i("### dev", "loginDialogFragment dismiss");
        }

    }

    public void showErrorDialogFragment() {

        // Polling is stopped first, so no further state updates arrive while the error is shown.
        pollingThread.stopHandlerThread();

        if (!errorDialogFragment.isAdded()) {
            errorDialogFragment.show(getSupportFragmentManager(), ERROR_DIALOG_FRAGMENT_TAG);
        }
    }

    public void dismissErrorDialog() {
        if (errorDialogFragment != null && errorDialogFragment.isAdded()) {
            errorDialogFragment.dismiss();
            Log.i("### dev", "errorDialogFragment dismiss");
        }

    }

    public void showImprintDialog() {

        // Polling pauses while the imprint dialog is open.
        pollingThread.stopHandlerThread();

        if (!imprintDialogFragment.isAdded()) {
            imprintDialogFragment.show(getSupportFragmentManager(), IMPRINT_DIALOG_FRAGMENT_TAG);
        }
    }

    /**
     * Show the {@link com.elneren.common.controller.ProductActivationDialogFragment} if not already shown
     *
     * @return the {@link com.elneren.common.controller.ProductActivationDialogFragment} object
     */
    public ProductActivationDialogFragment showProductActivationDialog() {

        if (!productActivationDialogFragment.isAdded()) {
            productActivationDialogFragment.show(getSupportFragmentManager(), PRODUCT_ACTIVATION_DIALOG_FRAGMENT_TAG);
        }
        // The same instance is returned whether it was just shown or was already showing, so the
        // caller always gets the live dialog.
        return productActivationDialogFragment;
    }

    public void dismissProductActivationDialog() {
        if (productActivationDialogFragment != null && productActivationDialogFragment.isAdded()) {
            productActivationDialogFragment.dismiss();
            Log.i("### dev", "productActivationDialogFragment dismiss");
        }

    }

    public void showNoInternetDialog()
    {
        if (!errorNoInternetDialogFragment.isAdded() && MainActivity.getMainActivity().get() != null) {
            errorNoInternetDialogFragment.show(getSupportFragmentManager(), ERROR_NO_INTERNET_DIALOG_FRAGMENT_TAG);
        }
    }

    public void dismissNoInternetDialog() {
        if (errorNoInternetDialogFragment != null && errorNoInternetDialogFragment.isAdded()) {
            errorNoInternetDialogFragment.dismiss();
            Log.i("### dev", "errorNoInternetDialogFragment dismiss");
        }
    }

    public void startPollingThread() {
        // The isRunning() guard makes repeated calls harmless; only a stopped thread is started
        // again.
        if (!pollingThread.isRunning()) {
            Log.i("### dev", "startPollingThread(), called");
            pollingThread.startPollingMacCubeState();
        }
    }

    public void startRequestThread() {
        if (!requestThread.isRunning()) {
            Log.i("### dev", "startRequestThread(), called");
            requestThread.startRequestThread();
        }
    }

    public SharedPreferencesHelper getSharedPreferencesHelper() {
        return sharedPreferencesHelper;
    }

    public MainFragment getMainFragment() {

        // Created lazily on first use. The replace commit runs later on the main thread, so the
        // returned fragment may not be attached yet.
        if (mainFragment == null) {
            mainFragment = new MainFragment();
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mainFragment).commit();
        }
        return mainFragment;
    }


    /** The fragment of that tag that a recreation gave back, else the one given. */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T restoredOr(String tag, T created) {
        // The created instance is discarded when a restored one exists. The unchecked cast relies
        // on each tag only ever being used for one fragment type.
        Fragment restored = getSupportFragmentManager().findFragmentByTag(tag);
        return restored != null ? (T) restored : created;
    }

    private LoginDialogFragment getLoginDialogFragment() {

        // In onCreate this assigns the field before restoredOr runs, and restoredOr may then
        // overwrite it with the restored dialog.
        if (loginDialogFragment == null) {
            loginDialogFragment = new LoginDialogFragment();
        }
        return loginDialogFragment;
    }

    public static WeakReference<MainActivity> getMainActivity() {
        return mainActivity;
    }

    public PollingThread getPollingThread() {
        return pollingThread;
    }

    public RequestThread getRequestThread() {
        return requestThread;
    }

    @Override
    public void onLogin() {
        // After a successful login the current cube state is requested through MainFragment.
        getMainFragment().requestMaxCubeState();
    }

    public void performCubeStateUpdate() {
        // Same request as onLogin, for callers outside the login flow.
        getMainFragment().requestMaxCubeState();
    }

    public boolean isInternetAvailable() {
        if (connectivityManager == null)
            connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Only checks that an active network exists; its connection state is not examined.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null;
    }

    @Override
    public void onBackPressed() {
        Fragment fragmentHoliday;
        Fragment fragmentRoom;

        // Each press closes one overlay, the room overlay before the holiday overlay, and the
        // activity finishes only when neither is present.
        if ((fragmentRoom = getSupportFragmentManager().findFragmentByTag("fragmentRoomTag")) != null) {
            getSupportFragmentManager().beginTransaction().remove(fragmentRoom).commit();
        } else if ((fragmentHoliday = getSupportFragmentManager().findFragmentByTag("fragmentHolidayTag")) != null) {
            getSupportFragmentManager().beginTransaction().remove(fragmentHoliday).commit();
        } else {
            this.finish();
        }
    }

    public void removeAllOverlayFragments() {
        Fragment fragmentHoliday;
        Fragment fragmentRoom;

        // Unlike back handling, this removes both overlays in one call, each in its own
        // transaction.
        fragmentRoom = getSupportFragmentManager().findFragmentByTag("fragmentRoomTag");
        if (fragmentRoom != null) {
            getSupportFragmentManager().beginTransaction().remove(fragmentRoom).commit();
        }
        fragmentHoliday = getSupportFragmentManager().findFragmentByTag("fragmentHolidayTag");
        if (fragmentHoliday != null) {
            getSupportFragmentManager().beginTransaction().remove(fragmentHoliday).commit();
        }
    }

    /**
     * Inner class so it can read isResumed and the connectivity manager and call
     * showDialogWithCheck on the activity.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {

        private static final String ACTION = ConnectivityManager.CONNECTIVITY_ACTION;
        /**
         * Last network state acted on; null means none seen since the last reset.
         */
        private NetworkInfo.DetailedState detailedState;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals(ACTION)) {


                // While isResumed is true the broadcast is skipped, since onResume has just run
                // the same check. Later broadcasts trigger a check only when the detailed state
                // differs, for example from CONNECTED to DISCONNECTED, so repeated broadcasts with
                // the same state do nothing.
                if (!isResumed) {
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    // no active network at all counts as disconnected
                    NetworkInfo.DetailedState state = networkInfo != null ? networkInfo.getDetailedState() : NetworkInfo.DetailedState.DISCONNECTED;

                    if (detailedState != state) {
                        detailedState = state;

                        showDialogWithCheck();
                    }
                }
                // Cleared on every matching broadcast, so only the first one after a resume is
                // skipped.
                isResumed = false;
            }
        }

        public void resetDetailedState() {
            this.detailedState = null;
        }
    }

    public void setLastStatusDate(int hours, int minutes) {
        // The menu must already have been inflated by onCreateOptionsMenu; if it has no status
        // item, nothing is updated.
        final MenuItem savedStatus = this.menu.findItem(R.id.status_date);

        if (savedStatus != null) {
            // The title is set on the UI thread, so this method can be called from the background
            // threads.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Log.i("### dev", "StatusDateUpdated: ");
                    String hoursTemp = "";
                    String minutesTemp = "";
                    String finalAdd = "";

                    // Values below 10 get a leading zero: hours 9 and minutes 5 give "09:05",
                    // while hours 14 and minutes 30 give "14:30".
                    if (hours >= 10) {
                        hoursTemp = "" + hours;
                    } else {
                        hoursTemp = "0" + hours;
                    }
                    if (minutes >= 10) {
                        minutesTemp = "" + minutes;
                    } else {
                        minutesTemp = "0" + minutes;
                    }
                    finalAdd = hoursTemp + ":" + minutesTemp;

                    // The finished title reads, for example, "Status 09:05".
                    String timeString = "Status " + finalAdd;
                    Log.i("### dev", "UpdateValues: " + timeString);
                    savedStatus.setTitle(timeString);
                }
            });

        }
    }
}
