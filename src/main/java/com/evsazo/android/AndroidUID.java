/*
 * Builds a device identifier string the first time it is requested and caches it. Each source is
 * read, its value normalized, and the result appended as KEY=value, with entries separated by
 * commas, in the fixed order ID, WIFI, TMHASH, BRAND, MODEL. A source that yields null, or throws,
 * is left out, so the set of keys can differ from device to device. The telephony values are first
 * joined and hashed with SHA-256. The activity registered in AndroidConfiguration must already be
 * set.
 */
package com.evsazo.android;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

import jg.io.Base16;

public class AndroidUID {

    /**
     * Volatile, so a finished id written by one thread is visible to the others; two threads that
     * both see null each build an id, and the last write is kept.
     */
    private static volatile String uniqueId;

    public static String getUniqueId() {
        if (uniqueId == null) {
            createUniqueId();
        }
        return uniqueId;
    }

    public static void createUniqueId() {
        final AndroidBridgeActivity activity = AndroidConfiguration.getActivity();
        StringBuffer uidBuffer = new StringBuffer(256);
        // ID generated from AndroidID settings
        appendToBuffer(uidBuffer, "ID", getAndroidId(activity));
        // ID generated from WIFI settings
        appendToBuffer(uidBuffer, "WIFI", getWifiId(activity));
        // ID generated from TelephonyManager
        appendToBuffer(uidBuffer, "TMHASH", getTelephonyManagerUniqueHashId(activity));
        // ID generated from Build properties
        appendToBuffer(uidBuffer, "BRAND", Build.BRAND);
        appendToBuffer(uidBuffer, "MODEL", Build.MODEL);
        // The id is built in a local buffer and assigned once at the end, so readers see either
        // null or the complete string.
        uniqueId = uidBuffer.toString();
    }

    private static void appendToBuffer(StringBuffer buffer, String key, String value) {
        // A null value drops both the key and its separator, so an absent source leaves no trace
        // in the id.
        if (value != null) {
            value = normalizeValue(value);
            // A comma is written before every entry except the first, so there is no leading or
            // trailing comma.
            if (buffer.length() > 0) {
                buffer.append(',');
            }
            buffer.append(key).append('=').append(value);
        }
    }

    private static String normalizeValue(String value) {
        // Keeps only letters, digits and underscore, then lower-cases; for example "00:1A:2b"
        // becomes "001a2b", giving "WIFI=001a2b".
        return value.replaceAll("[^a-zA-Z0-9_]", "").toLowerCase();
    }

    private static String getWifiId(AndroidBridgeActivity activity) {
        // Any Throwable, including a missing-permission error, is printed and treated as no value.
        try {
            WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                WifiInfo info = wifi.getConnectionInfo();
                if (info != null) {
                    return info.getMacAddress();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    private static String getAndroidId(AndroidBridgeActivity activity) {
        String androidId = null;
        try {
            // Failures are printed and give null, so the ID entry is skipped.
            androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return androidId;
    }

    private static String getTelephonyManagerUniqueHashId(AndroidBridgeActivity activity) {
        String result = null;
        try {
            // Subscriber id, device id and SIM serial are concatenated in that order, with no
            // separator and with nulls skipped.
            StringBuffer buffer = new StringBuffer(256);
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String subscriberId = telephonyManager.getSubscriberId();
                if (subscriberId != null) {
                    buffer.append(subscriberId);
                }
                String deviceId = telephonyManager.getDeviceId();
                if (deviceId != null) {
                    buffer.append(deviceId);
                }
                String simSerialNumber = telephonyManager.getSimSerialNumber();
                if (simSerialNumber != null) {
                    buffer.append(simSerialNumber);
                }
                // If all three are null, nothing is hashed and null is returned, so no TMHASH
                // entry appears.
                if (buffer.length() > 0) {
                    result = getObfuscatedId(buffer.toString());
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    private static String getObfuscatedId(String id) throws Exception {
        // SHA-256 of the UTF-8 bytes yields 32 bytes, which are passed to Base16.encode; any
        // checked exception reaches the caller's Throwable catch.
        byte[] data = MessageDigest.getInstance("SHA-256").digest(id.getBytes("UTF-8"));
        return Base16.encode(data);
    }

}
