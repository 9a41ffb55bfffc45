/*
 * Stores profile fields, token fields and a few flags in the default SharedPreferences, using one
 * package-prefixed key per value. getInstance builds one shared Profile on first use from the
 * application context, so the Activity or Service passed in is not held. Each setter writes
 * through a fresh editor, using apply or commit, and each getter reads back with a fixed default
 * when the key is missing.
 */
package io.elteren.shutapp.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Profile {

    /**
     * The package prefix keeps these keys distinct from any other keys stored in the same default
     * preferences file.
     */
    public static final String FIRST_NAME = "io.elteren.shutapp.FIRSTNAME";
    public static final String LAST_NAME = "io.elteren.shutapp.LASTNAME";
    public static final String AVATAR_URL = "io.elteren.shutapp.AVATAR_URL";
    public static final String EMAIL = "io.elteren.shutapp.EMAIL";

    public static final String EXPIRES_IN = "io.elteren.shutapp.EXPIRES_IN";
    public static final String REFRESH_TOKEN = "io.elteren.shutapp.REFRESH_TOKEN";
    public static final String TOKEN_TYPE = "io.elteren.shutapp.TOKEN_TYPE";
    public static final String ACCESS_TOKEN = "io.elteren.shutapp.ACCESS_TOKEN";

    public static final String LOGGED_IN = "io.elteren.shutapp.LOGGED_IN";
    public static final String SHOW_LOCAL_DIALOG = "io.elteren.shutapp.SHOW_LOCAL_DIALOG";
    public static final String LAST_LOCAL_SHUTAPP = "io.elteren.shutapp.LAST_LOCAL_SHUTAPP";

    public static final String DEVICE_WIDTH = "io.elteren.shutapp.DEVICE_WIDTH";

    public static final String ID = "io.elteren.shutapp.ID";

    /**
     * Set by the first getInstance call; every later call returns it and ignores the context it is
     * given.
     */
    private static Profile instance = null;
    private SharedPreferences prefs;

    /**
     * Leaves prefs null, so any getter or setter called on an instance built this way throws
     * NullPointerException.
     */
    protected Profile() {
    }

    /**
     * Builds a separate instance that bypasses the singleton; it still reads and writes the same
     * default preferences, so values stay shared between instances.
     */
    public Profile(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static Profile getInstance(Context context) {
        if (instance == null) {
            instance = new Profile(context);
        }
        return instance;
    }

    // LAST LOCAL SHUTAPP: get and set
    public void setLastLocalShutapp(String value) {
        // apply updates the in-memory value at once, writes to disk in the background and returns
        // nothing.
        prefs.edit().putString(LAST_LOCAL_SHUTAPP, value).apply();
    }

    public String getLastLocalShutapp() {
        return prefs.getString(LAST_LOCAL_SHUTAPP, "");
    }

    // SHOW_LOCAL_DIALOG: get and set
    public void setShowLocalDialog(boolean value) {
        prefs.edit().putBoolean(SHOW_LOCAL_DIALOG, value).apply();
    }

    public boolean isShowLocalDialog() {
        return prefs.getBoolean(SHOW_LOCAL_DIALOG, false);
    }

    // LOGGED_IN: get and set
    public void setLoggedIn(boolean value) {
        // commit writes to disk synchronously on the calling thread; its boolean success result is
        // dropped here.
        prefs.edit().putBoolean(LOGGED_IN, value).commit();
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean(LOGGED_IN, false);
    }

    // FIRST_NAME: get and set
    public void setFirstName(String value) {
        prefs.edit().putString(FIRST_NAME, value).apply();
    }

    public String getFirstName() {
        return prefs.getString(FIRST_NAME, "");
    }

    // LAST_NAME: get and set
    public void setLastName(String value) {
        prefs.edit().putString(LAST_NAME, value).apply();
    }

    public String getLastName() {
        return prefs.getString(LAST_NAME, "");
    }

    // AVATAR_URL: get and set
    public void setAvatarUrl(String value) {
        prefs.edit().putString(AVATAR_URL, value).commit();
    }

    public String getAvatarUrl() {
        return prefs.getString(AVATAR_URL, "");
    }

    // EMAIL: get and set
    public void setEmail(String value) {
        prefs.edit().putString(EMAIL, value).apply();
    }

    public String getEmail() {
        return prefs.getString(EMAIL, "");
    }

    // ACCESS_TOKEN: get and set
    public void setAccessToken(String value) {
        prefs.edit().putString(ACCESS_TOKEN, value).commit();
    }

    public String getAccessToken() {
        // Unlike the other string getters, an unset token reads back as "123" rather than an empty
        // string, so a missing token cannot be detected by checking for emptiness.
        return prefs.getString(ACCESS_TOKEN, "123");
    }

    // EXPIRES_IN: get and set
    public void setExpiresIn(int value) {
        prefs.edit().putInt(EXPIRES_IN, value).commit();
    }

    public int getExpiresIn() {
        // Returns 0 when nothing was ever stored, which a caller cannot tell apart from a stored
        // 0.
        return prefs.getInt(EXPIRES_IN, 0);
    }

    // REFRESH_TOKEN: get and set
    public void setRefreshToken(String value) {
        prefs.edit().putString(REFRESH_TOKEN, value).commit();
    }

    public String getRefreshToken() {
        return prefs.getString(REFRESH_TOKEN, "");
    }

    // TOKEN_TYPE: get and set
    public void setTokenType(String value) {
        prefs.edit().putString(TOKEN_TYPE, value).commit();
    }

    public String getTokenType() {
        return prefs.getString(TOKEN_TYPE, "");
    }

    // DEVICE_WIDTH: get and set
    public void setDeviceWidth(int value) {
        prefs.edit().putInt(DEVICE_WIDTH, value).apply();
    }

    public int getDeviceWidth() {
        return prefs.getInt(DEVICE_WIDTH, 0);
    }

    // ID: get and set
    public void setId(String value) {
        prefs.edit().putString(ID, value).commit();
    }

    public String getId() {
        return prefs.getString(ID, "");
    }
}
