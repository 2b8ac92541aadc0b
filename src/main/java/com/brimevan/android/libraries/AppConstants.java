/*
 * Holds shared numeric constants and a cached copy of the stored credentials. The copy is read
 * from AppPreferences when the lazily created instance is built, and loadData must be called again
 * to see credentials saved later.
 */
package com.brimevan.android.libraries;

public class AppConstants
{
    private static AppConstants instance;

    public static final Integer ZERO = 0;
    public static final Integer TWELVE = 12;
    public static final int DEFAULT_VERSION = PlayMode.REPEAT;
    /**
     * Unlike the other constants this one is not final and can be changed at run time.
     */
    public static long SESSION_TIMEOUT_MS = 2000;
    public static final Integer PAGE_SIZE = 50;
    public static final Integer BATCH_SIZE = PAGE_SIZE;
    public static final Integer DEFAULT_MOST_PLAYED = 1;
    public static final Integer MIN_VIEW_SECONDS = 5;
    public final static Integer TEN = 10;
    /**
     * 8 days in seconds: 60 * 60 * 24 * 8 = 691200.
     */
    public static final Integer EIGHT_DAYS_SECONDS = 60 * 60 * 24 * 8;
    public static final Integer ONE_HOUR_SECONDS = 60 * 60;
    public static final Integer ONE_DAY_SECONDS = 60 * 60 * 24;
    public static final Integer NONE = 0;
    public static final Integer ONE_YEAR_SECONDS = 60 * 60 * 24 * 365;
    public static final Integer DEFAULT_INVITE_MIN_MESSAGES = 5;

    private String accessToken;
    private String tokenSecret;
    private String phoneNumber;
    private String userName;

    public AppConstants()
    {
        loadData();
    }

    public static synchronized AppConstants getInstance()
    {
        if (instance == null)
        {
            instance = new AppConstants();
        }

        return instance;
    }

    /**
     * Reads from AppPreferences each time, so values go back to null once the credentials have
     * been cleared.
     */
    public void loadData()
    {
        accessToken = AppPreferences.getAccessToken();
        tokenSecret = AppPreferences.getTokenSecret();
        phoneNumber = AppPreferences.getPhoneNumber();
        userName = AppPreferences.getUserName();
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }
}
