/*
 * Every test's setup calls start and its teardown stops the returned stub; the port comes from the
 * app's own base URL, so starting again before stopping cannot bind it.
 */
package com.eq_3;

import org.robolectric.RuntimeEnvironment;

import java.net.URL;

import keystore.AndroidKeyStoreStub;
import portal.PortalStub;

/**
 * Starts the portal stand-in of stubs/ at the port of the EQPortalBaseURL setting, and installs
 * the device keystore's stand-in.
 */
public final class Portal {

    public static final String HOUSES = "stubs/portal/houses.txt";

    public static PortalStub start(String dataFile) throws Exception {
        AndroidKeyStoreStub.install();
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.EQPortalBaseURL));
        return PortalStub.start(url.getPort(), dataFile);
    }
}
