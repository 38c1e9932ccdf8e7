/*
 * Manages one USB link to a sensor box. startService stores the application context and starts a
 * thread that drops any old link, finds the device by DataTools.vid and DataTools.pid, sets up the
 * endpoints of its first interface, opens it and sends a broadcast. receiveData then starts a
 * single ReceiveThread that polls the interrupt IN endpoint until stopService or a detach clears
 * the shared running flag. The command methods build 64-byte frames and hand each to a SendThread,
 * which writes it on the interrupt OUT endpoint. Replies parsed in UsbTools call the next command,
 * so the device is set up step by step, and all these threads share the connection, device and
 * flag of the one instance.
 */
package com.mi.dlabs.vr.sdk;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.List;

public class ServiceMgr {

    /**
     * Stored statically as the application context, so it outlives the caller's activity;
     * getContext returns null until setContext has run.
     */
    private static Context appContext = null;  //全局的context
    static ServiceMgr instance;

    private final String tag = "ServiceMgr";
    private UsbManager usbManager;
    private UsbDevice usbDevice;
    private List<UsbInterface> usbInterfaces;
    private UsbDeviceConnection usbConnection;
    /**
     * Volatile because the caller, stopService and the receive thread read and write it from
     * different threads; true means a ReceiveThread is meant to keep polling.
     */
    private volatile boolean running = false;

    /**
     * Creates the shared instance on the first call; later calls return that same object.
     */
    public static ServiceMgr getInstance() {
        if (instance == null) {
            instance = new ServiceMgr();
        }
        return instance;
    }

    public void startService(Context context) {
        setContext(context);
        // 建立数据线路
        connectDevice();
    }

    public void stopService() {
        // Clearing the flag first lets a running ReceiveThread leave its loop once its current
        // receive returns.
        running = false;
        // 停止并释放数据线路
        usbManager = null;
        if (usbConnection != null) {
            // Interface 0 is the one connectDevice claimed, so it is released before the
            // connection is closed.
            usbConnection.releaseInterface(usbDevice.getInterface(0));
            usbConnection.close();
        }
        usbConnection = null;
        usbDevice = null;
    }

    private Context getContext() {
        return appContext;
    }

    /**
     * If the application context is null the earlier stored context is kept, so a later call
     * cannot blank a working one.
     */
    public void setContext(final Context context) {
        //提供context
        if (context.getApplicationContext() != null) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * Each call works on a new thread, so startService and onUsbAttached return at once and the
     * link appears later.
     */
    private void connectDevice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A connection left open by an earlier start or attach is released first.
                stopService();
                usbManager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);
                if (usbManager != null) {
                    usbDevice = UsbTools.getInstance().getDevice(usbManager, DataTools.vid, DataTools.pid);
                    if (usbDevice != null) {
                        usbInterfaces = UsbTools.getInstance().getDeviceInterface(usbDevice);
                        // Only the first interface is used for endpoints and the claim; a device
                        // with no interfaces is left unopened and no broadcast is sent.
                        if (!usbInterfaces.isEmpty()) {
                            // assignEndpoint throws when no endpoint of any kind has been found,
                            // which ends this thread before anything is opened.
                            UsbTools.getInstance().assignEndpoint(usbInterfaces.get(0));
                            if (!usbManager.hasPermission(usbDevice)) {
                                // This only starts the permission request; the code goes on to
                                // open the device without waiting for the answer.
                                requestPermission();

                            }
                            // The result can be null if opening or claiming fails; the stats event
                            // and the broadcast below still follow.
                            usbConnection = UsbTools.getInstance().openDevice(usbManager, usbDevice, usbInterfaces.get(0));
                            VrStats.recordDeviceAttachedEvent(getContext(), String.valueOf(usbDevice.getProductId()));
                        try
                        {
                            // Waits one second before the broadcast; an interrupt only prints its
                            // trace, and the broadcast is still sent.
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException ex)
                        {
                            ex.printStackTrace();
                        }
                                Intent intent = new Intent("com.ud2.transfer.receive");
                                getContext().sendBroadcast(intent);
                        }
                    }
                }
            }
        }).start();

    }

    public void onUsbAttached() {
        // Acts only once a context has been set, because the connect thread needs it to reach the
        // USB service.
        if (getContext() != null ) {
            SensorAPI.MiSensorAPI.setSensorBoxStatus(true);
            connectDevice();
            Log.i(tag, "onUsbAttached");
        }
    }

    public void onUsbDeattached() {
        Log.i(tag, "onUsbDeattached");
        SensorAPI.MiSensorAPI.setSensorBoxStatus(false);
        // Tears the link down on the calling thread, while attach reconnects on a new thread.
        stopService();
    }


    /**
     * 开始接受数据
     */
    public void receiveData() {
        Log.i(tag, "receiveData");
        // The flag makes sure repeated calls start only one receive thread while one is running.
        if (!running) {
            running = true;
            // The connection and endpoint are captured now. If either is still null, the thread
            // exits at once and resets running, so a later call can try again.
            new ReceiveThread(usbConnection, UsbTools.getInstance().epIntEndpointIn).start();
            SensorAPI.MiSensorAPI.startUpdateData();
        }
    }

    class ReceiveThread extends Thread {
        private final UsbDeviceConnection connection;
        private final UsbEndpoint endpoint;

        public ReceiveThread(UsbDeviceConnection conn, UsbEndpoint ep) {
            connection = conn;
            endpoint = ep;
        }

        @Override
        public void run() {
            super.run();
            // Each pass waits in receiveMessageFromPoint for up to its 64 ms transfer timeout, so
            // a cleared flag is noticed about one timeout later.
            while (running && connection != null && endpoint != null) {
                UsbTools.getInstance().receiveMessageFromPoint(connection, endpoint);
            }
            // Reset on every exit so that receiveData can start a new thread.
            running = false;
        }
    }

    public void requestPermission() {
        VrServiceClient.getInstance(appContext).requestHMDPermission();
    }

    /**
     * Frames share one layout: 0xaa and 0x55, then a byte equal to the number of bytes written (10
     * here), then a command byte and a subcommand byte, any arguments, and finally 51 and 204; the
     * rest of the 64 bytes stay zero. The reply with command 0xf3 and subcommand 0x02 makes
     * UsbTools call requestData.
     */
    public void setSensorReportRate() {
        byte[] data = new byte[64];
        int len = 0;
        data[len++] = (byte) 0xaa;
        data[len++] = 0x55;
        data[len++] = 10;
        data[len++] = (byte) 0xf3;
        data[len++] = 0x02;

        data[len++] = 0x0b;
        data[len++] = 0x0b;
        data[len++] = 0x04;
        data[len++] = 51;
        data[len++] = (byte) 204;

        sendDataToSensorBox(data);
        Log.v(tag, "setSensorReportRate");
    }

    /**
     * Nine bytes are written, so the length byte is 9. The reply (0xf3, 0x03) leads UsbTools
     * through the chain: accelerometer parameters, gyro parameters, optics part 1, optics part 2,
     * report rate, then requestData.
     */
    public void setAccGyroRange() {
        byte[] data = new byte[64];
        int len = 0;
        data[len++] = (byte) 0xaa;
        data[len++] = 0x55;
        data[len++] = 9;
        data[len++] = (byte) 0xf3;
        data[len++] = 0x03;

        data[len++] = 8;
        data[len++] = 0;
        data[len++] = 51;
        data[len++] = (byte) 204;

        sendDataToSensorBox(data);
        Log.v(tag, "setAccGyroRange");
    }

    /**
     * A seven-byte frame with no arguments. Its reply (0xf4, 0x05) loads the gyro offsets and
     * triggers requestOpticsData1.
     */
    public void requestGyroParam() {
        byte[] data = new byte[64];
        int len = 0;
        data[len++] = (byte) 0xaa;
        data[len++] = 0x55;
        data[len++] = 7;
        data[len++] = (byte) 0xf4;
        data[len++] = 0x05;


        data[len++] = 51;
        data[len++] = (byte) 204;

        sendDataToSensorBox(data);
        Log.v(tag, "requestGyroParam");
    }


    /**
     * Its reply (0xf4, 0x04) carries the accelerometer offsets and a nine-value matrix, and it
     * triggers requestGyroParam.
     */
    public void requestAccParam() {
        byte[] data = new byte[64];
        int len = 0;
        data[len++] = (byte) 0xaa;
        data[len++] = 0x55;
        data[len++] = 7;
        data[len++] = (byte) 0xf4;
        data[len++] = 0x04;

        data[len++] = 51;
        data[len++] = (byte) 204;

        sendDataToSensorBox(data);
        Log.v(tag, "requestAccParam");
    }

    /**
     * The last step of the chain started by setAccGyroRange; UsbTools has no dedicated case for
     * this command pair.
     */
    public void requestData() {
        byte[] data = new byte[64];
        int len = 0;
        data[len++] = (byte) 0xaa;
        data[len++] = 0x55;
        data[len++] = 7;
        data[len++] = (byte) 0xf2;
        data[len++] = 0x01;

        data[len++] = 51;
        data[len++] = (byte) 204;
        sendDataToSensorBox(data);
        Log.v(tag, "requestData");
    }

    /**
     * Uses the same command byte as requestData with subcommand 0x02; UsbTools only logs the
     * return code of its reply.
     */
    public void stopIMU() {
        byte[] data = new byte[64];
        int len = 0;
        data[len++] = (byte) 0xaa;
        data[len++] = 0x55;
        data[len++] = 7;
        data[len++] = (byte) 0xf2;
        data[len++] = 0x02;

        data[len++] = 51;
        data[len++] = (byte) 204;
        sendDataToSensorBox(data);
        Log.v(tag, "stopIMU");
    }

    /**
     * The reply (0xf4, 0x51) is only logged, and then requestOpticsData2 is sent.
     */
    public void requestOpticsData1() {
        byte[] data = new byte[64];
        int len = 0;
        data[len++] = (byte) 0xaa;
        data[len++] = 0x55;
        data[len++] = 7;
        data[len++] = (byte) 0xf4;
        data[len++] = 0x51;

        data[len++] = 51;
        data[len++] = (byte) 204;

        sendDataToSensorBox(data);
        Log.v(tag, "requestOpticsData1");
    }

    /**
     * The reply to this frame triggers setSensorReportRate.
     */
    public void requestOpticsData2() {
        byte[] data = new byte[64];
        int len = 0;
        data[len++] = (byte) 0xaa;
        data[len++] = 0x55;
        data[len++] = 7;
        data[len++] = (byte) 0xf4;
        data[len++] = 0x52;

        data[len++] = 51;
        data[len++] = (byte) 204;

        sendDataToSensorBox(data);
        Log.v(tag, "requestOpticsData2");
    }


    /**
     * Each frame gets its own thread, so callers never wait on the write, including the receive
     * thread when it handles a reply.
     */
    public void sendDataToSensorBox(byte[] data) {
        SendThread sendthread = new SendThread(data);
        sendthread.start();
    }

    class SendThread extends Thread {
        private final byte[] data;

        public SendThread(byte[] senddata) {
            data = senddata;
        }

        @Override
        public void run() {
            super.run();
            // usbConnection is read when the thread runs, not when it was created, so a frame sent
            // after stopService is only logged as failed.
            UsbTools.getInstance().sendMessageToPoint(usbConnection, UsbTools.getInstance().epIntEndpointOut, data);
        }

    }
}
