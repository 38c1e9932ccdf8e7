/*
 * Finds the sensor device among the attached USB devices, sorts the endpoints of an interface by
 * type and direction, opens and claims the device, and moves 64-byte frames both ways.
 * receiveMessageFromPoint reads one frame into a shared buffer and dispatches on the command and
 * subcommand bytes at offsets 4 and 5. Motion frames go to the registered CallBack in SI units,
 * proximity frames update the on-head state, and each setup reply stores calibration values and
 * asks ServiceMgr for the next setup frame. Calibration values are also gathered into a JSON
 * object that getHMDJSONString returns. Endpoints, the serial number, the buffer and the JSON live
 * in the single instance, and later calls overwrite them.
 */
package com.mi.dlabs.vr.sdk;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UsbTools {
    /**
     * The endpoint fields are set by assignEndpoint and never cleared, so after another call a
     * field may still hold an endpoint from an earlier interface.
     */
    public UsbEndpoint epControl;
    public UsbEndpoint epBulkOut;
    public UsbEndpoint epBulkIn;
    public UsbEndpoint epIntEndpointIn, epIntEndpointOut;  // add for Interrupt transfer
    private static UsbTools instance = null;
    private static MediaPlayer mediaPlayer;
    /**
     * Null until the first proximity frame arrives, then true or false; it is static, so it is
     * shared across the process.
     */
    private static Boolean onHead = null;
    private Context context;
    /**
     * Receives each parsed motion frame; while it is null, motion frames are parsed and then
     * dropped.
     */
    private CallBack callback;
    /**
     * Set by getDevice only on API 21 and later; it is written into the JSON together with the
     * accelerometer values when it is not empty.
     */
    private String serialNumber;

    public void setValueCallback(CallBack callBack) {
        callback = callBack;
    }

    public interface CallBack {
        void getExternalSensorData(float ax, float ay, float az, float gx, float gy, float gz, byte vsynclow, int timestamp);
    }

    private UsbTools() {
    }

    /**
     * Creates the instance on the first call; every later call returns the same object.
     */
    public static final UsbTools getInstance() {
        if (instance == null) {
            instance = new UsbTools();
        }
        return instance;
    }

    public void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * Every receive writes into this one array and returns it, so the next frame overwrites what a
     * caller holds.
     */
    byte[] receiveBuffer = new byte[64];
    private JSONObject hmdJson = new JSONObject();

    /**
     * 获取指定的设备
     *
     * @param mUsbManager 外部获取传入
     */
    public UsbDevice getDevice(UsbManager mUsbManager, int VID, int PID) {
        // Scans every attached device and keeps the last one whose vendor and product ids both
        // match. It returns null when the manager is null, no device is attached, or nothing
        // matches.
        UsbDevice myUsbDevice = null;
        if (mUsbManager == null) {
            Log.v("UsbTools", "mUsbManager is null");
        } else {
            HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
            if (!deviceList.isEmpty()) {// deviceList不为空
                Log.v("UsbTools", "deviceList is not null!");
                Iterator<UsbDevice> iterator = deviceList.values().iterator();
                while (iterator.hasNext()) {
                    UsbDevice usbDevice = iterator.next();
                    Log.v("UsbTools", "DeviceInfo: " + usbDevice.getVendorId()
                            + " , " + usbDevice.getProductId());
                    int vendor_id = usbDevice.getVendorId();
                    int product_id = usbDevice.getProductId();
                    if (vendor_id == VID && product_id == PID) {
                        myUsbDevice = usbDevice;
                        if(Build.VERSION.SDK_INT >= 21){
                            serialNumber = usbDevice.getSerialNumber();
                        }
                        Log.v("UsbTools", "发现待匹配设备");
                    }
                }
            } else {
                Log.v("UsbTools", "deviceList is null!");
            }
        }
        return myUsbDevice;
    }

    /**
     * 寻找设备的端口,并获取可用的UsbInterface
     */
    public List<UsbInterface> getDeviceInterface(UsbDevice myUsbDevice) {
        // Returns an empty list, never null, for a null device; the interfaces keep the device's
        // index order.
        List<UsbInterface> usbInterfaceList = new ArrayList<UsbInterface>();
        if (myUsbDevice != null) {

            int inum = myUsbDevice.getInterfaceCount();
            Log.v("UsbTools", "interfaceCounts : " + inum);
            for (int i = 0; i < inum; i++) {
                usbInterfaceList.add(myUsbDevice.getInterface(i));
            }
        } else {
            Log.v("UsbTools", "myUsbDevice  设备为空！");
        }
        return usbInterfaceList;
    }

    /**
     * 分配端点，IN | OUT，即输入输出；
     * 不同的UsbInterface 对应了不同的UsbEndpoint
     */
    public void assignEndpoint(UsbInterface mInterface) {
        // For bulk and interrupt endpoints the direction picks the field. When several endpoints
        // share a type and direction, the last one wins.
        int endPointCounts = mInterface.getEndpointCount();
        for (int j = 0; j < endPointCounts; j++) {
            UsbEndpoint myUsbEndpoint = mInterface.getEndpoint(j);
            if (myUsbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (myUsbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    epBulkOut = myUsbEndpoint;
                } else {
                    epBulkIn = myUsbEndpoint;
                }
            }
            if (myUsbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_CONTROL) {
                epControl = myUsbEndpoint;
            }
            // add for Interrupt transfer
            if (myUsbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                if (myUsbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    epIntEndpointOut = myUsbEndpoint;
                }
                if (myUsbEndpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    epIntEndpointIn = myUsbEndpoint;
                }
            }
        }
        // Throws only when all five fields are null, and that check counts fields left over from
        // earlier calls.
        if (null == epBulkOut & null == epBulkIn & null == epControl & epIntEndpointIn == null & epIntEndpointOut == null) {
            throw new IllegalArgumentException("not endpoint is founded!");
        }

    }

    /**
     * 打开设备，建立连接
     */
    public UsbDeviceConnection openDevice(UsbManager myUsbManager, UsbDevice myUsbDevice, UsbInterface mInterface) {
        UsbDeviceConnection myDeviceConnection = null;
        if (mInterface != null) {
            // Starts a permission request without waiting for it, so the open below may still fail
            // and return null.
            if (!myUsbManager.hasPermission(myUsbDevice)) {
                ServiceMgr.getInstance().requestPermission();

            }
            myDeviceConnection = myUsbManager.openDevice(myUsbDevice);
            if (myDeviceConnection != null) {
                boolean claimed = false;
                int trytime = 5;

                // try to claim the interface up to five times
                do {
                    trytime --;
                    claimed = myDeviceConnection.claimInterface(mInterface, true);
                    if (!claimed) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                while (trytime > 0 && claimed == false);
                if (!claimed) {
                    Log.v("UsbTools", "no permission device");
                    myDeviceConnection.close();
                    // a closed connection is no connection: callers see the failure
                    myDeviceConnection = null;
                } else {
                    myDeviceConnection.getSerial();
                }
            }
        }
        return myDeviceConnection;
    }


    /**
     * 向硬件传输数据
     */
    public void sendMessageToPoint(final UsbDeviceConnection myDeviceConnection,
                                   final UsbEndpoint usbEndpoint, final byte[] buffer) {
        // The whole buffer is written, which is 64 bytes for the frames from ServiceMgr. A timeout
        // of 0 waits without limit, and the count transferred is not checked.
        if (myDeviceConnection != null) {
            myDeviceConnection.bulkTransfer(usbEndpoint, buffer, buffer.length, 0);
        } else Log.v("UsbTools", "transfer failed, check the permission！");
    }

    /**
     * A Boolean so that callers can tell "no report yet" (null) apart from "off the head" (false).
     */
    public static Boolean isOnHead() {
        return onHead;
    }

    /**
     * Holds only the fields received so far; before the accelerometer reply arrives it serializes
     * as an empty object.
     */
    public String getHMDJSONString() {
        return hmdJson.toString();
    }


    /**
     * 从硬件接收数据
     */
    public synchronized byte[] receiveMessageFromPoint(final UsbDeviceConnection myDeviceConnection,
                                                       UsbEndpoint usbEndpoint) {
        // Waits up to 64 ms. A negative result, such as a timeout, skips all dispatching, and the
        // same buffer is returned.
        if (myDeviceConnection.bulkTransfer(usbEndpoint, receiveBuffer, receiveBuffer.length, 64) >= 0) {
            // Byte 6 holds the return code that the log lines below print for setup replies.
            int cmdtype = DataTools.byteToInt(receiveBuffer[4]);
            int subcmdtype = DataTools.byteToInt(receiveBuffer[5]);
            int retcode = DataTools.byteToInt(receiveBuffer[6]);

            if (cmdtype == 0xf0 && subcmdtype == 0 )
            {
                // Each axis is built from two neighbouring bytes, with the higher index passed
                // first. toMetersPerSecSq and toRadPerSec then map values of 32768 and above to
                // negatives.
                int acc_x = DataTools.twobyteToInt(receiveBuffer[8],
                        receiveBuffer[7]);
                int acc_y = DataTools.twobyteToInt(receiveBuffer[10],
                        receiveBuffer[9]);
                int acc_z = DataTools.twobyteToInt(receiveBuffer[12],
                        receiveBuffer[11]);
                int gyro_x = DataTools.twobyteToInt(receiveBuffer[14],
                        receiveBuffer[13]);
                int gyro_y = DataTools.twobyteToInt(receiveBuffer[16],
                        receiveBuffer[15]);
                int gyro_z = DataTools.twobyteToInt(receiveBuffer[18],
                        receiveBuffer[17]);
                // Byte 25 is passed on raw as the vsync flag, and the four-byte timestamp starts
                // at offset 29.
                byte isvsyncflag = receiveBuffer[25];

                int timestamp = DataTools.fourbyteToInt(receiveBuffer, 29);
                if (callback != null)
                    callback.getExternalSensorData(toMetersPerSecSq(acc_x), toMetersPerSecSq(acc_y), toMetersPerSecSq(acc_z),
                            toRadPerSec(gyro_x), toRadPerSec(gyro_y), toRadPerSec(gyro_z), isvsyncflag, timestamp);
            } else if (cmdtype == 0xf0 && subcmdtype == 1) {// report proximity event
                final int proximityData = DataTools.twobyteToInt(receiveBuffer[12], receiveBuffer[11]);
                // Only a reading of exactly 1023 counts as on the head; any other value means off.
                final boolean nowOnHead = proximityData == 1023;
                if (onHead == null || nowOnHead != onHead) {
                    Log.v("UsbTools", "ProximityReceiver changed event isOnHead: " + nowOnHead);
                    // The sound plays only when the state changes to on-head after an earlier
                    // report, so a device already worn at the first report stays silent. The
                    // player is created once and reused.
                    if (null != onHead && nowOnHead) {
                        // 播放音效
                        if (null == mediaPlayer) {
                            mediaPlayer = MediaPlayer.create(context, R.raw.mount);
                        }
                        mediaPlayer.start();
                    }
                    // The native call and the activity notice fire only on a change, not on every
                    // proximity frame.
                    onHead = nowOnHead;
                    ProximityReceiver.nativeProximitySensor(nowOnHead ? 1 : 0);


                    BlackActivity.handleMountEvent(context);

                }
            } else if (cmdtype == 0xf2 && subcmdtype == 0x02) {
                Log.v("UsbTools", "stop imu ret code : " + retcode);
            } else if (cmdtype == 0xf3 && subcmdtype == 0x03) {
                Log.v("UsbTools", "set acc range ret code : " + retcode);
                // This is the reply to setAccGyroRange; it moves the setup chain on to the
                // accelerometer parameters.
                ServiceMgr.getInstance().requestAccParam();
            } else if (cmdtype == 0xf4 && subcmdtype == 0x51) { // optics parameters, part 1
                Log.v("UsbTools","Get optics paramater1");
                // Each value is a four-byte float, with offsets stepping by four from 7 up to 51.
                Log.v("UsbTools", "Screen to lens distance: " + DataTools.byte2float(receiveBuffer,7));
                Log.v("UsbTools", "inter lens distance: " + DataTools.byte2float(receiveBuffer,11));

                Log.v("UsbTools", "left eye view angles0: " + DataTools.byte2float(receiveBuffer,15));
                Log.v("UsbTools", "left eye view angles1: " + DataTools.byte2float(receiveBuffer,19));
                Log.v("UsbTools", "left eye view angles2: " + DataTools.byte2float(receiveBuffer,23));
                Log.v("UsbTools", "left eye view angles3: " + DataTools.byte2float(receiveBuffer,27));


                Log.v("UsbTools", "Right eye view angles0: " + DataTools.byte2float(receiveBuffer,31));
                Log.v("UsbTools", "Right eye view angles1: " + DataTools.byte2float(receiveBuffer,35));
                Log.v("UsbTools", "Right eye view angles2: " + DataTools.byte2float(receiveBuffer,39));
                Log.v("UsbTools", "Right eye view angles3: " + DataTools.byte2float(receiveBuffer,43));


                Log.v("UsbTools", "vertical alignment: " + DataTools.byte2float(receiveBuffer,47));
                Log.v("UsbTools", "tray to lens distance: " + DataTools.byte2float(receiveBuffer,51));

                // The optics values are only logged here, never stored or passed on.
                ServiceMgr.getInstance().requestOpticsData2();
            } else if (cmdtype == 0xf4 && subcmdtype == 0x52) {
                Log.v("UsbTools","Get optics paramater2");
                Log.v("UsbTools", "R distortion 1: " + DataTools.byte2float(receiveBuffer,7));
                Log.v("UsbTools", "R distortion 2: " + DataTools.byte2float(receiveBuffer,11));
                Log.v("UsbTools", "R distortion 3: " + DataTools.byte2float(receiveBuffer,15));

                Log.v("UsbTools", "G distortion 1: " + DataTools.byte2float(receiveBuffer,19));
                Log.v("UsbTools", "G distortion 2: " + DataTools.byte2float(receiveBuffer,23));
                Log.v("UsbTools", "G distortion 3: " + DataTools.byte2float(receiveBuffer,27));


                Log.v("UsbTools", "B distortion 1: " + DataTools.byte2float(receiveBuffer,31));
                Log.v("UsbTools", "B distortion 2: " + DataTools.byte2float(receiveBuffer,35));
                Log.v("UsbTools", "B distortion 3: " + DataTools.byte2float(receiveBuffer,39));

                // The next setup step is the report rate, and its reply then calls requestData.
                ServiceMgr.getInstance().setSensorReportRate();
            } else if (cmdtype == 0xf3 && subcmdtype == 0x02) {

                Log.v("UsbTools", "set sensor report rate " + retcode + " retcode1 " + DataTools.byteToInt(receiveBuffer[7]));
                ServiceMgr.getInstance().requestData();
            } else if (cmdtype == 0xf4 && subcmdtype == 0x04) {
                // Three offsets sit at 7, 11 and 15 and nine matrix entries run from 19 to 51,
                // each four bytes. They go both to the native sensor code and into the JSON.
                float v_acc_offset_x = DataTools.byte2float(receiveBuffer, 7);
                float v_acc_offset_y = DataTools.byte2float(receiveBuffer, 11);
                float v_acc_offset_z = DataTools.byte2float(receiveBuffer, 15);
                float []v_cross = new float[9];
                v_cross[0] = DataTools.byte2float(receiveBuffer, 19);
                v_cross[1] = DataTools.byte2float(receiveBuffer, 23);
                v_cross[2] = DataTools.byte2float(receiveBuffer, 27);
                v_cross[3] = DataTools.byte2float(receiveBuffer, 31);
                v_cross[4] = DataTools.byte2float(receiveBuffer, 35);
                v_cross[5] = DataTools.byte2float(receiveBuffer, 39);
                v_cross[6] = DataTools.byte2float(receiveBuffer, 43);
                v_cross[7] = DataTools.byte2float(receiveBuffer, 47);
                v_cross[8] = DataTools.byte2float(receiveBuffer, 51);
                SensorAPI.nativeSetCalibrationValueofAcc(v_acc_offset_x, v_acc_offset_y, v_acc_offset_z);
                SensorAPI.nativeSetCrossMatrixOfAcc(v_cross);
                try {
                    hmdJson.put("AccOffset_X", v_acc_offset_x);
                    hmdJson.put("AccOffset_Y", v_acc_offset_y);
                    hmdJson.put("AccOffset_Z", v_acc_offset_z);
                    hmdJson.put("AccMatrix_0", v_cross[0]);
                    hmdJson.put("AccMatrix_1", v_cross[1]);
                    hmdJson.put("AccMatrix_2", v_cross[2]);
                    hmdJson.put("AccMatrix_3", v_cross[3]);
                    hmdJson.put("AccMatrix_4", v_cross[4]);
                    hmdJson.put("AccMatrix_5", v_cross[5]);
                    hmdJson.put("AccMatrix_6", v_cross[6]);
                    hmdJson.put("AccMatrix_7", v_cross[7]);
                    hmdJson.put("AccMatrix_8", v_cross[8]);
                    // The serial number enters the JSON only here, with the accelerometer values,
                    // and only if getDevice found a non-empty one.
                    if(!TextUtils.isEmpty(serialNumber)){
                        hmdJson.put("serial_number", serialNumber);
                    }
                } catch (JSONException e) {
                    Log.e("UsbTools", "put Acc msg error");
                }
                Log.v("UsbTools", "get acc param " + retcode);

                ServiceMgr.getInstance().requestGyroParam();
            }
            else if (cmdtype == 0xf4 && subcmdtype == 0x05) {
                // Only three offsets are read for the gyro, with no matrix.
                float v_gyro_offset_x = DataTools.byte2float(receiveBuffer, 7);
                float v_gyro_offset_y = DataTools.byte2float(receiveBuffer, 11);
                float v_gyro_offset_z = DataTools.byte2float(receiveBuffer, 15);

                SensorAPI.nativeSetCalibrationValueofGyro(v_gyro_offset_x, v_gyro_offset_y, v_gyro_offset_z);

                // The optics request is sent before the gyro values go into the JSON; because
                // sending runs on its own thread, this receive does not wait for it.
                ServiceMgr.getInstance().requestOpticsData1();
                try {
                    hmdJson.put("GyroOffset_X", v_gyro_offset_x);
                    hmdJson.put("GyroOffset_Y", v_gyro_offset_y);
                    hmdJson.put("GyroOffset_Z", v_gyro_offset_z);
                } catch (JSONException e) {
                    Log.e("UsbTools", "put Gyro msg error");
                }
                Log.v("UsbTools", "get gyro param " + retcode);
            } else {
                // Any other command pair is only logged, and the buffer is returned unchanged.
                Log.v("UsbTools", "other unhandled command:" + cmdtype +
                                ", subcmd:" + subcmdtype + ", retCode：" + retcode);
            }
        }
        return receiveBuffer;
    }


    /**
     * 把传感器的gyro指以角速度表示
     */
    private float toRadPerSec(int gyrobias) {
        // Raw values of 32768 and above are two's-complement negatives, so 65535 becomes -1. One
        // unit is 0.06103515625 degrees per second, converted to radians; for example 1638 gives
        // 99.98 deg/s, about 1.745 rad/s.
        if (gyrobias >= 32768)
            gyrobias = gyrobias - 65536;
        double k = 0.06103515625;
        double pi = Math.PI;
        return (float) (gyrobias * k / 180 * pi);
    }

    /**
     * 将加速计的输出值转换为m/s^2
     */
    private float toMetersPerSecSq(int accbias) {
        // Uses the same sign fix. One unit is 1/4096 g, so 4096 gives 9.80665 m/s^2 and 61440
        // (which becomes -4096) gives -9.80665.
        if (accbias >= 32768)
            accbias = accbias - 65536;
        double k = 0.000244140625;
        double g = 9.80665;
        return (float) (accbias * k * g);
    }

    /**
     * Inverts toRadPerSec. 1.0 rad/s is 57.2958 deg/s, which divided by 0.06103515625 is 938.7 and
     * rounds to 939; -1.0 gives -939, which is stored as 64597 before DataTools.int2bytes.
     */
    public byte[] getbiasofgyro(float gyrooffset) {
        //get rad/s
        double pi = Math.PI;
        double k = 0.06103515625;
        int tempoffset = (int) Math.round((gyrooffset / pi * 180) / k);
        if (tempoffset < 0) tempoffset = tempoffset + 65536;
        return DataTools.int2bytes(tempoffset);

    }


    /**
     * Inverts toMetersPerSecSq: 9.80665 m/s^2 gives 4096, and -9.80665 gives -4096, which is
     * stored as 61440 before DataTools.int2bytes.
     */
    public byte[] getbiasofacc(float accoffset) {
        double k = 0.000244140625;
        double g = 9.80665;
        int tempoffset = (int) Math.round((accoffset / k) / g);
        if (tempoffset < 0) tempoffset = tempoffset + 65536;
        return DataTools.int2bytes(tempoffset);

    }

}
