/*
 * Lazily created singleton that wires USB sensor hardware to the rest of the SDK. initTools
 * registers a UsbBroadcastReceiver for HMD connect, disconnect and transfer actions, hands the
 * callback and context to UsbTools and starts the ServiceMgr service; unInitTools undoes this.
 * isDeviceExist asks UsbTools for a device matching DataTools.vid and DataTools.pid.
 */
package com.mi.dlabs.vr.sdk;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class OtgTools {

	private final Context appContext;
	private UsbBroadcastReceiver usbReceiver;

    private static OtgTools instance = null;

    /**
     * The first caller's context fixes the instance; later contexts are ignored.
     */
    public static OtgTools getInstance(Context context) {
        if(instance == null) {
            instance = new OtgTools(context);
        }
        return instance;
    }
    public OtgTools(Context context) {
		appContext = context.getApplicationContext();
	}
    
	public void initTools(UsbTools.CallBack valueCallback){
        // Repeated calls do nothing while the receiver is registered.
        if (usbReceiver == null) {
            usbReceiver = new UsbBroadcastReceiver();
    		IntentFilter filter = new IntentFilter();  
    		filter.addAction(DockReceiver.HMD_CONNECT);
    		filter.addAction(DockReceiver.HMD_DISCONNECT);
    		filter.addAction("com.ud2.transfer.receive");  
    		appContext.registerReceiver(usbReceiver, filter);
    		
    		UsbTools.getInstance().setValueCallback(valueCallback);
    		UsbTools.getInstance().setContext(appContext.getApplicationContext());
    		ServiceMgr.getInstance().startService(appContext);
        }
	}

	public void unInitTools(){
		if (usbReceiver != null) {
			appContext.unregisterReceiver(usbReceiver);
			usbReceiver = null;
		}

		ServiceMgr.getInstance().stopService();
	}

	public boolean isDeviceExist() {
        UsbManager usbMgr = (UsbManager) this.appContext.getSystemService(Context.USB_SERVICE);
        UsbDevice usbDevice = UsbTools.getInstance().getDevice(usbMgr, DataTools.vid, DataTools.pid);
        if (usbDevice != null)
        {
        	return true;
        }
		return false;
	}
}
