/*
 * Runs portal requests one at a time on a background HandlerThread and hands their outcome to the
 * main thread through MainActivity.runOnUiThread. startRequestThread() must run before login() or
 * requestMaxCubeState(), since both post to the handler it creates. stopHandlerThread() quits the
 * looper and clears the thread, and isRunning() reports that. Login outcomes go back to the
 * LoginDialogFragment that asked, cube states go to the MainFragment, and failures go to
 * MainActivity's dialogs.
 */
package com.elneren.common.backend;

import android.os.Handler;
import android.os.HandlerThread;

import com.elneren.common.controller.LoginDialogFragment;
import com.elneren.common.controller.MainActivity;
import com.elneren.common.helper.SharedPreferencesHelper;

import java.io.UncheckedIOException;

import unnamed.CubeState;
import unnamed.SoapClient;
import unnamed.SoapData;

/**
 * Runs MainActivity's portal requests (login, cube state) one after another on a HandlerThread,
 * off the main thread, and hands their outcome back on the main thread.
 */
public class RequestThread {

    private final MainActivity activity;
    private HandlerThread thread;
    private Handler handler;

    public RequestThread(MainActivity activity) {
        this.activity = activity;
    }

    public void startRequestThread() {
        thread = new HandlerThread("RequestThread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public boolean isRunning() {
        return thread != null;
    }

    public void stopHandlerThread() {
        // The null check lets stop run twice, or before any start.
        if (thread != null)
            thread.quit();
        thread = null;
    }

    public void destroy() {
        stopHandlerThread();
    }

    /**
     * Logs in with what the login dialog holds; the dialog hears whether the portal took it.
     */
    public void login(final String user, final String password, final LoginDialogFragment dialog) {
        handler.post(() -> {
            try {
                SoapClient.getInstance().login(user, password);
                // Reached only if login returned without throwing. A RuntimeException goes to
                // onRefused instead, carrying its message.
                activity.runOnUiThread(() -> dialog.onLoggedIn(user, password));
            } catch (RuntimeException e) {
                activity.runOnUiThread(() -> dialog.onRefused(e.getMessage()));
            }
        });
    }

    /**
     * Loads the cube state for the MainFragment: after a login with the kept login when asked to,
     * else after one such login when the portal refuses (the session has expired). A refusal after
     * the login means the account has no cube; a refused login gives the login dialog, an unreachable
     * portal the error dialog.
     */
    public void requestMaxCubeState(final boolean login) {
        handler.post(() -> {
            try {
                SoapClient client = SoapClient.getInstance();
                // With login true, no call is made here. reply stays null, which is not SoapData,
                // so the login branch below always runs.
                Object reply = login ? null : client.call("getMaxCubeState");
                // A reply that is not SoapData, whether null or a String, leads to one login with
                // the kept user and password and one more call. The second reply is not retried.
                if (!(reply instanceof SoapData)) {
                    SharedPreferencesHelper kept = activity.getSharedPreferencesHelper();
                    client.login(kept.getUser(), kept.getPassword());
                    reply = client.call("getMaxCubeState");
                }
                // A String reply after the fresh login ends here with the product activation
                // dialog. The return means no CubeState is built.
                if (reply instanceof String) {
                    activity.runOnUiThread(activity::showProductActivationDialog);
                    return;
                }
                CubeState state = new CubeState((SoapData) reply);
                activity.runOnUiThread(() -> activity.getMainFragment().showCubeState(state));
            } catch (UncheckedIOException e) {
                activity.runOnUiThread(activity::showErrorDialogFragment);
            } catch (RuntimeException e) {
                // the portal refused the kept login: ask for it, as a first start does
                activity.runOnUiThread(activity::showLoginDialog);
            } catch (Exception e) {
                activity.runOnUiThread(activity::showErrorDialogFragment);
            }
        });
    }
}
