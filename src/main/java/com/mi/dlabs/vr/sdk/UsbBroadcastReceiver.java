package com.mi.dlabs.vr.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by OtgTools: hands plug-in and removal to ServiceMgr, and starts the sensor box's
 * start-up chain once ServiceMgr reports the device open.
 */
public class UsbBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DockReceiver.HMD_CONNECT.equals(action)) {
            ServiceMgr.getInstance().onUsbAttached();
        } else if (DockReceiver.HMD_DISCONNECT.equals(action)) {
            ServiceMgr.getInstance().onUsbDeattached();
        } else if ("com.ud2.transfer.receive".equals(action)) {
            ServiceMgr.getInstance().receiveData();
            ServiceMgr.getInstance().setAccGyroRange();
        }
    }
}
