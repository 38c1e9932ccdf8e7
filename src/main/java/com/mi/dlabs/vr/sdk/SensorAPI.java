/*
 * Feeds IMU samples from an external sensor box into native sensor fusion. initSensors registers
 * the shared MiSensorAPI as the UsbTools callback and tells native code whether a USB sensor
 * device is present. getExternalSensorData stores each sample under the sensorData lock and
 * notifies; UpdateFusionThread, started by startUpdateData, waits on that lock and forwards each
 * sample with a new timestamp to nativeUpdateSensorData. stopUpdateData ends the thread, and
 * sensorsInitialized guards initSensors and uninitSensor against repeats.
 */
package com.mi.dlabs.vr.sdk;

import android.content.Context;
import android.util.Log;

public class SensorAPI implements UsbTools.CallBack {
	/**
	 * Shared instance used by the static entry points and given to UsbTools as the data callback.
	 */
	public static SensorAPI MiSensorAPI = new SensorAPI();
	private static boolean sensorsInitialized = false;
	private Context context = null;
	private static boolean updateRunning = false;
	private float[] sensorData = { 0, 0, 0, 0, 0, 0 };
	private int sensorTimeStamp = 0;
	private byte keyCode = 0;

	public static void initSensors(Context context) {
		if (!sensorsInitialized) {
			Log.v("HMD", "initSensors");
			sensorsInitialized = true;
            OtgTools.getInstance(context).initTools(MiSensorAPI);
            MiSensorAPI.setSensorBoxStatus(OtgTools.getInstance(context).isDeviceExist());
            // Pushes one sample with every value -1 and keycode 0 before native initialization.
            nativeUpdateSensorData(-1,-1, -1, -1, -1, -1, (byte) 0, -1);

            // Native sensor type 1 when the USB device is present at init, otherwise 0.
            if(OtgTools.getInstance(context).isDeviceExist()) {
                Log.v("HMD", "initSensors 1");
	            nativeInitSensor(1);
	        }
	        else {
                Log.v("HMD", "initSensors 0");
	        	nativeInitSensor(0);
	        }
		}
	}
	
	public static boolean isSensorsInited()
	{
		return sensorsInitialized;
	}

	/**
	 * Sets the native heading to 0 degrees.
	 */
	public static void resetHeading() {
		nativesetHeadingdegree(0.0);
	}

	public static void uninitSensor() {
		if (sensorsInitialized) {
			Log.v("HMD", "uninitSensor");
			sensorsInitialized = false;
			nativeUninitSensor();
			MiSensorAPI.stopUpdateData();
			OtgTools.getInstance(MiSensorAPI.context).unInitTools();
		}
	}

	private static native void nativeInitSensor(int sensorType);

	private static native void nativeUninitSensor();

	public static native void nativeResetSensor();

	public static native void nativeUpdateSensorData(float acc_x, float acc_y,
	    float acc_z, float gyro_x, float gyro_y, float gyro_z, byte keycode, int sensorTimeStamp);

	public static native void nativesetHeadingdegree(double degree);

	public static native double nativegetHeadingdegree();

	public static native void nativesetDataLogStatus(boolean datalog);

	public static native void nativeBeginCalibration();

	public static native void nativeEndCalibration();

	public static native float[] nativeGetCalibrationValueofGyro();

	public static native void nativeSetCalibrationValueofAcc(float accx,
            float accy,
            float accz);
	
	public static native void nativeSetCalibrationValueofGyro(float gyrox,
            float gyroy,
            float gyroz);
	
	public static native void nativeSetCrossMatrixOfAcc(float[] crossMatrix);
	
	public static native void nativeSetCrossMatrixOfGyro(float[] crossMatrix);

	public static native int nativeGetCalibrationProgress();

	private static native void nativeSetExternalSensorStatus(boolean status);

	@Override
	public void getExternalSensorData(float acc_x,
            float acc_y,
            float acc_z,
            float gyro_x,
            float gyro_y,
            float gyro_z,
            byte keycode,
            int sensorTimeStamp) {
		// The lock on sensorData also covers keyCode and sensorTimeStamp, so the fusion thread
		// reads all eight values from one sample.
		synchronized (sensorData) {
			sensorData[0] = acc_x;
			sensorData[1] = acc_y;
			sensorData[2] = acc_z;
			sensorData[3] = gyro_x;
			sensorData[4] = gyro_y;
			sensorData[5] = gyro_z;
            this.keyCode = keycode;
			this.sensorTimeStamp = sensorTimeStamp;
			// Wakes the single fusion thread waiting on this lock.
			sensorData.notify();
		}
	}

	public void setSensorBoxStatus(boolean status) {
		nativeSetExternalSensorStatus(status);
	}

	public void startUpdateData() {
		Log.v("HMD", "startUpdateData");
		// Prevents a second fusion thread while one is running.
		if (!updateRunning) {
			updateRunning = true;
			new UpdateFusionThread().start();
		}
	}

	public void stopUpdateData() {
		Log.v("HMD", "stopUpdateData");
		// Cleared before notifyAll, so the woken thread sees false at the loop check and exits.
		updateRunning = false;
		// wake the fusion thread even when no more data arrives, so that it ends
		synchronized (sensorData) {
			sensorData.notifyAll();
		}
	}

	class UpdateFusionThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				int lastSensorTimeStamp = 0;
				while (updateRunning == true) {
					synchronized (sensorData) {
						sensorData.wait();
						// A wakeup without a new timestamp, such as the notifyAll from
						// stopUpdateData, forwards nothing; two samples stamped 100 in a row
						// forward only the first.
						if (sensorTimeStamp != lastSensorTimeStamp) {
							lastSensorTimeStamp = sensorTimeStamp;
							SensorAPI.nativeUpdateSensorData(sensorData[0],
                                sensorData[1], sensorData[2], sensorData[3],
                                sensorData[4], sensorData[5], keyCode, sensorTimeStamp);
						}
					}
				}
			} catch (InterruptedException e) {
				// An interrupt ends the thread after logging.
				Log.e("HMD", "UpdateFusionThread wait error");
			}
		}
	}
}
