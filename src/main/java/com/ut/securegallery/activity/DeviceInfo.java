package com.ut.securegallery.activity;

import android.os.Build;

/**
 * Describes the device for the feedback mail.
 */
public class DeviceInfo {

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
