package com.elneren.common.model;

/**
 * The app's settings, filled from resources at start.
 */
public class Configuration {

    private static String configBaseUrl;

    public static String getConfigBaseUrl() {
        return configBaseUrl;
    }

    public static void setConfigBaseUrl(String baseUrl) {
        configBaseUrl = baseUrl;
    }
}
