/*
 * Static settings shared by the whole process, with no defaults. Each getter returns null, 0 or
 * false until its setter has run, so startup must set them before anything reads them.
 */
package com.elneren.common.model;

/**
 * The app's settings, filled from resources at start.
 */
public class Configuration {

    private static String configBaseUrl;
    private static int configPushInterval;
    private static int configLingerTime;
    /**
     * Seconds per poll, read by PollingThread, which indexes up to the last entry.
     */
    private static int[] configPeriodicPolls;
    private static boolean actionBarImprintEnabled;

    public static String getConfigBaseUrl() {
        return configBaseUrl;
    }

    public static void setConfigBaseUrl(String baseUrl) {
        configBaseUrl = baseUrl;
    }

    public static void setConfigPushInterval(int pushInterval) {
        configPushInterval = pushInterval;
    }

    public static void setConfigLingerTime(int lingerTime) {
        configLingerTime = lingerTime;
    }

    /**
     * @return the seconds between polls after a start: the first, the second, ..., the last repeats
     */
    public static int[] getConfigPeriodicPolls() {
        // Returns the stored array itself, so a caller that changes it changes the intervals of
        // every later poll.
        return configPeriodicPolls;
    }

    public static void setConfigPeriodicPolls(int[] periodicPolls) {
        configPeriodicPolls = periodicPolls;
    }

    public static boolean isActionBarImprintEnabled() {
        return actionBarImprintEnabled;
    }

    public static void setActionBarImprintEnabled(boolean imprintEnabled) {
        actionBarImprintEnabled = imprintEnabled;
    }
}
