/*
 * Runnable that starts Login from the given SplashScreen with an explicit intent and then finishes
 * the splash; the caller decides when it runs.
 */
package unnamed;

import android.content.Intent;

import com.eq_3.Login;
import com.eq_3.SplashScreen;

/**
 * Ends the splash screen: opens Login and finishes the splash.
 */
public class SplashTimeout implements Runnable {

    private final SplashScreen splash;

    public SplashTimeout(SplashScreen splash) {
        this.splash = splash;
    }

    @Override
    public void run() {
        splash.startActivity(new Intent(splash, Login.class));
        splash.finish();
    }
}
