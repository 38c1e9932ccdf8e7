package com.mi.dlabs.vr.sdk;

import android.hardware.usb.UsbManager;

/**
 * The broadcasts for the sensor box being plugged in and out.
 */
public class DockReceiver {
    public static final String HMD_CONNECT = UsbManager.ACTION_USB_DEVICE_ATTACHED;
    public static final String HMD_DISCONNECT = UsbManager.ACTION_USB_DEVICE_DETACHED;
}
