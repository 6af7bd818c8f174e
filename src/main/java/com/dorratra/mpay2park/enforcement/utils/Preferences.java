/*
 * Wraps the app's default SharedPreferences with typed getters and setters keyed by the constants
 * below, and builds the LPR host and port from string entries. Each put commits synchronously, so
 * the value is stored when the method returns. Missing keys read differently by type: booleans
 * read true, strings read "" and longs read 0. Listeners registered here are told of changes
 * written to the same default preferences.
 */
package com.dorratra.mpay2park.enforcement.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {
    public static final  String LAST_LOGIN_PREF                 = "last_login";
    public static final  String LAST_PARKING_ZONES_UPDATE_PREF  = "last_parking_zones_update";
    public static final  String LAST_PARKING_SPACE_UPDATE_PREF  = "last_parking_space_update";
    public static final  String LOGIN_PREF                      = "login";
    public static final  String PASSWORD_PREF                   = "password";
    public static final  String REMEMBERME_PREF                 = "remember_me";
                            
    public static final  String LPR_LISTENER_STATUS             ="LPR_LISTENER_STATUS";
    /**
     * The four address parts and the port are stored as strings and are only read back through
     * getLprHost and getLprPort.
     */
    public static final  String LPR_IP1                         = "LPR_IP1";
    public static final  String LPR_IP2                         = "LPR_IP2";
    public static final  String LPR_IP3                         = "LPR_IP3";
    public static final  String LPR_IP4                         = "LPR_IP4";
    public static final  String LPR_PORT                        = "LPR_PORT";
    
    private SharedPreferences preferences;
    
    public Preferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
    
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Only the listener methods guard against null; the getters and setters dereference
        // preferences directly.
        if(preferences != null) {
            preferences.registerOnSharedPreferenceChangeListener(listener);
        }
    }
    
    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        if(preferences != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(listener);
        }
    }
    
    public boolean getBoolean(String name) {
        // A key that was never written reads as true, not false; use the two-argument overload
        // when false is the wanted default.
        return preferences.getBoolean(name, true);
    }
    
    public boolean getBoolean(String name, boolean defaultVal) {
        return preferences.getBoolean(name, defaultVal);
    }
    
    public void putBoolean(String name, boolean value) {
        // commit() writes synchronously and returns whether it succeeded, but that result is
        // dropped here.
        preferences.edit().putBoolean(name, value).commit();
    }

    public String getString(String name) {
        // Because a missing key gives "", the null checks in getLprHost and getLprPort pass, and
        // an unset entry is caught by the length test instead.
        return preferences.getString(name, "");
    }
    
    public void putString(String name, String value) {
        preferences.edit().putString(name, value).commit();
    }
    
    public long getLong(String name) {
        return preferences.getLong(name, 0);
    }
    
    public void putLong(String name, long value) {
        preferences.edit().putLong(name, value).commit();
    }
    
    // Returns the full dotted host only when all four parts are set, otherwise null
    public String getLprHost() {
        String result = null;
        
        String currIp = getString(LPR_IP1);
        if(currIp != null && currIp.length() > 0) {
            result = currIp;
        }
        else {
            return null;
        }
        currIp = getString(LPR_IP2);
        if(currIp != null && currIp.length() > 0) {
            result += "." + currIp;
        }
        else {
            return null;
        }
        currIp = getString(LPR_IP3);
        if(currIp != null && currIp.length() > 0) {
            result += "." + currIp;
        }
        else {
            return null;
        }
        currIp = getString(LPR_IP4);
        if(currIp != null && currIp.length() > 0) {
            result += "." + currIp;
        }
        else {
            return null;
        }
        return result;
    }
    
    public int getLprPort() {
        // -1 is returned when no port is stored.
        int result = -1;
        
        String lprPort = getString(LPR_PORT);
        if(lprPort != null && lprPort.length() > 0) {
            // Text that is not an integer, such as "80a", makes parseInt throw
            // NumberFormatException to the caller.
            result = Integer.parseInt(lprPort);
        }
        
        return result;
    }
    
}
