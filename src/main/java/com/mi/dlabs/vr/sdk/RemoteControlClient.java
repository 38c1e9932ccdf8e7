package com.mi.dlabs.vr.sdk;

import android.app.Activity;
import android.content.Context;

public class RemoteControlClient {

	static public final int STATE_NOT_PAIRED = 0;
	static public final int STATE_DISCONNECTED = 1;
	static public final int STATE_CONNECTING = 2;
	static public final int STATE_CONNECTED = 3;
	static public final int STATE_BLE_NOT_SUPPORTED = -1;
	static public final int STATE_BT_NOT_OPENED = -2;
	static public final int STATE_REMOTE_SERVER_ERROR = -3;

    /**
     * Set the paired BLE remote control configuration (name and address).
     * @param act the calling activity.
     * @param name of paired BLE remote control.
     * @param address of paired BLE remote control.
     */
    public static void setPairedRemoteControl(Activity act, String name, String address) {
        VrServiceClient client = VrServiceClient.getInstance(act);
        client.setPairedRemoteControl(name, address);
    }

    /**
     * Get the address of the paired BLE remote control.
     * @param act the calling activity.
     * @return address of paired BLE remote control.
     */
    public static String getPairedRemoteControlAddress(Activity act) {
        VrServiceClient client = VrServiceClient.getInstance(act);
        return client.getPairedRemoteControlAddress();
    }
    
    /**
     * Get the name of the paired BLE remote control.
     * @param act the calling activity.
     * @return Name of paired BLE remote control.
     */
    public static String getPairedRemoteControlName(Activity act) {
        VrServiceClient client = VrServiceClient.getInstance(act);
        return client.getPairedRemoteControlName();
    }

	/**
	 * Pause remote control service.
	 */
	public static void pauseControl(Activity activity) {
		VrServiceClient client = VrServiceClient.getInstance(activity);
		client.pauseRemoteControl();
	}

	/**
	 * Resume remote control service.
	 */
	public static void resumeControl(Activity activity) {
		VrServiceClient client = VrServiceClient.getInstance(activity);
		client.resumeRemoteControl();
	}
	
	/**
	 * Get the BLE state of the current paired controller, one of the STATE_ constants.
	 */
	public static int getRemoteControlState(Activity activity)	{
		VrServiceClient client = VrServiceClient.getInstance(activity);
		return client.getRemoteControlState();
	}

	/**
	 * Get the raw data reported by the BLE remote control.
	 */
	public static byte[] getRemoteControlData(Activity activity)	{
		VrServiceClient client = VrServiceClient.getInstance(activity);
		return client.getRemoteControlData();
	}

	/**
	 * Get the software version of the BLE remote control.
	 */
	public static String getRemoteControlSoftwareVersion(Context context) {
		VrServiceClient client = VrServiceClient.getInstance(context);
		return client.getRemoteControlSoftwareVersion();
	}

	/**
	 * Get the hardware version of the BLE remote control.
	 */
	public static String getRemoteControlHardwareVersion(Context context) {
		VrServiceClient client = VrServiceClient.getInstance(context);
		return client.getRemoteControlHardwareVersion();
	}
}
