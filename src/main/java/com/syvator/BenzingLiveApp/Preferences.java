package com.syvator.BenzingLiveApp;

import java.util.Locale;

/**
 * This class stores and provides constant values for the app
 */
public class Preferences
{
    // developer identifier
    public static final String DEV_IDENTIFIER_SUFFIX = "@dev";

    // service endpoints
    public static final String SERVICE_ENDPOINT = "https://app.tickerservice.example/";
    public static final String SERVICE_ENDPOINT_DEV = "https://devapp.tickerservice.example/";
    public static final String SERVICE_ENDPOINT_REGISTER = "https://oauth.tickerservice.example/register";
    public static final String SERVICE_ENDPOINT_FORGOT_PW = "https://oauth.tickerservice.example/password/reset";

    public static final String OPERATING_SYSTEM = "Android";

    // connection and read timeout
    public final static int CONNECTION_TIMEOUT = 5 * 1000;
    /**
     * Both values are in milliseconds: 5 s to connect and 30 s to read.
     */
    public final static int READ_TIMEOUT = 30 * 1000;

    // settings storage identifier
    public static final String GCM_TOKEN = "fcmToken";
    public static final String GCM_TOKEN_SENT = "fcmTokenSent";

    public static final String AUTH_PASSWORD = "authPassword";
    public static final String AUTH_USERNAME = "authUsername";

    /**
     * Example: a German locale for Germany gives "de-DE". A locale with no country gives "de-".
     */
    public static String getLanguageIso()
    {
        return Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
    }

    /**
     * A null username falls back to the production endpoint. "max@dev" selects the dev endpoint.
     */
    public static String getServiceEndpointForUsername(String username)
    {
        // check if it is a developer account and return the correct backend endpoint
        if (username != null && username.endsWith(DEV_IDENTIFIER_SUFFIX))
            return SERVICE_ENDPOINT_DEV;
        return SERVICE_ENDPOINT;
    }

    /**
     * Returns the username without the dev identifier
     */
    public static String parseUsername(String username)
    {
        // Strips the suffix only where getServiceEndpointForUsername sees it: "max@dev" gives "max",
        // and any other name, "max@devices" too, is returned unchanged. A null username throws.
        if (username.endsWith(DEV_IDENTIFIER_SUFFIX))
            return username.substring(0, username.length() - DEV_IDENTIFIER_SUFFIX.length());
        return username;
    }
}
