/*
 * Turns raw controller packets from VrServiceClient into ControllerState objects: orientation
 * quaternion, touch position and flag, three buttons and battery level. getControllerState fetches
 * a packet; packets shorter than 20 bytes reuse the last orientation, and longer ones go through
 * parseControllerData, which decodes three signed Euler angles, rotates them into the output frame
 * and applies a yaw correction. resetYawOrientation records the headset yaw and flags that the
 * next valid packet should recompute that correction. All state is static, so every caller shares
 * one orientation history, yaw correction and battery schedule.
 */
package com.mi.dlabs.vr.sdk;

import android.app.Activity;
import android.util.Log;

import junit.framework.Assert;

/**
 *  Function: Adapt controller data for Unity.
 *
 */
public class ControllerAdapter {

    // yaw correction applied to the controller orientation.
    private static Orientation yawResetOrientation = new Orientation(0, 0, 0, 1);
    /**
     * Returned again for short packets; replaced at the end of each successful parse.
     */
    private static Orientation lastOrientation = new Orientation(0, 0, 0, 1);
    /**
     * Radians of the latest correction: headset yaw minus controller yaw.
     */
    private static double yawOffset;
    private static double hmdYawRad;
    private static double controllerYawRad;
    private static String TAG = ControllerAdapter.class.getSimpleName();
    /**
     * Starts true, so a correction is computed from the first valid packets even before
     * resetYawOrientation is called.
     */
    private static boolean needsYawReset = true;

    /**
     * Set by an all-zero packet; it makes the following non-zero packets wait up to ten frames
     * before the correction is taken.
     */
    private static boolean controllerAddedToScene = false;

    /**
     * Pause controller
     */
    public static void pause(Activity activity) {
        Log.d(TAG, "Controller adapter pause.");
        VrServiceClient.getInstance(activity.getApplicationContext()).pauseRemoteControl();
    }

    /**
     * Resume controller
     */
    public static void resume(Activity activity) {
        Log.d(TAG, "Controller adapter resume.");
        VrServiceClient.getInstance(activity.getApplicationContext()).resumeRemoteControl();
    }

    /**
     * get connection state of controller.
     */
    public static int getConnectionState(Activity activity) {
        return VrServiceClient.getInstance(activity.getApplicationContext()).getRemoteControlState();
    }

    /**
     * Get ControllerState from remote service.
     */
    public static ControllerState getControllerState(Activity activity) {
        ControllerState controllerState = new ControllerState();
        byte[] remoteControlData = VrServiceClient.getInstance(activity.getApplicationContext()).getRemoteControlData();

        if (remoteControlData.length < 20 ) {
            // if recvData is less than 20 bytes, controller data is invalid, re-use last orientation of controller;
            controllerState.orientationX = lastOrientation.x;
            controllerState.orientationY = lastOrientation.y;
            controllerState.orientationZ = lastOrientation.z;
            controllerState.orientationW = lastOrientation.w;
        } else {
            // Battery is read only on this valid-packet path; short packets leave
            // batteryPercentRemaining unset here.
            parseControllerData(remoteControlData, controllerState);

            // update controller battery percent
            if(lastBatteryCheckTime == zeroTime) {
                batteryLevel = VrServiceClient.getInstance(activity.getApplicationContext()).getRemoteControlBatteryLevel();
                if(batteryLevel > 0) {
                    batteryKnown = true;
                }
                lastBatteryCheckTime = System.currentTimeMillis();
                Log.d(TAG, "Controller initial battery: " + batteryLevel);
            } else {
                // update on intervals
                if (batteryKnown && System.currentTimeMillis() - lastBatteryCheckTime > batteryUpdateIntervalMs) {
                    batteryLevel = VrServiceClient.getInstance(activity.getApplicationContext()).getRemoteControlBatteryLevel();
                    lastBatteryCheckTime = System.currentTimeMillis();
                    Log.d(TAG, "Controller updated battery: " + batteryLevel);
                }
                // retry while no valid battery level has been read yet
                if(!batteryKnown && System.currentTimeMillis() - lastBatteryCheckTime > initialBatteryRetryMs) {
                    batteryLevel = VrServiceClient.getInstance(activity.getApplicationContext()).getRemoteControlBatteryLevel();
                    lastBatteryCheckTime = System.currentTimeMillis();
                    if(batteryLevel > 0) {
                        batteryKnown = true;
                    }
                    Log.d(TAG, "Controller initial battery NG, updated again: " + batteryLevel);
                }
            }
            controllerState.batteryPercentRemaining = batteryLevel;
        }
        return controllerState;
    }

    private static void parseControllerData(byte[] recvData, ControllerState controllerState) {
        // Three 3-byte signed values at offsets 2, 5 and 8 in units of 1e-4 degrees.
        double thumbAtitude = readEulerAngle(recvData, 2);
        double thumbYaw = readEulerAngle(recvData, 5);
        double thumbRoll = readEulerAngle(recvData, 8);

        Orientation euler = new Orientation();
        // Atitude and yaw are negated; atitude goes in as the yaw argument and thumbYaw as pitch.
        eulerToQuaternion(-thumbAtitude, -thumbYaw, thumbRoll, euler);
        // Each offset has components of plus or minus √2/2 with w √2/2, a 90-degree rotation about
        // one axis; the first two are applied by calling multiply on euler, the third by calling
        // multiply on the offset and then taking it as euler, so the factor order differs.
        Orientation offset = new Orientation(-(float) Math.pow(2, 0.5) / 2, 0, 0, (float) Math.pow(2, 0.5) / 2);
        euler.multiply(offset); // 旋转x轴到竖直
        offset = new Orientation(0, -(float) Math.pow(2, 0.5) / 2, 0, (float) Math.pow(2, 0.5) / 2);
        euler.multiply(offset);  // 朝向Z轴正向
        offset = new Orientation((float) Math.pow(2, 0.5) / 2, 0, 0, (float) Math.pow(2, 0.5) / 2);
        offset.multiply(euler); // 旋转y轴到竖直
        euler = offset;

        // 使手柄朝向与屏幕中心一致
        Orientation yawOffset = new Orientation(0, (float) Math.pow(2, 0.5) / 2, 0, (float) Math.pow(2, 0.5) / 2);
        // This local yawOffset shadows the static field of the same name, which is why the static
        // one is written as ControllerAdapter.yawOffset.
        yawOffset.multiply(euler);

        // Controller yaw in radians from thumbAtitude: 90 gives π/2.
        controllerYawRad = (thumbAtitude / 180 * Math.PI);

        Orientation mController = new Orientation();
        if (needsYawReset) {
            if (thumbAtitude == 0 && thumbRoll == 0 && thumbYaw == 0) {
                // the data is not ready yet, clear the yaw correction and retry next frame.
                yawResetOrientation = new Orientation();
                controllerAddedToScene = true;
                initWaitCount = 0;
                Log.d(TAG, " euler angle all 0,data not ready, try reset yaw orientation next frame");
            } else {
                // After an all-zero packet, ten non-zero packets pass with the output replaced by
                // a default Orientation before the correction is taken; with no all-zero packet it
                // is taken at once.
                if (controllerAddedToScene && initWaitCount < 10) {
                    ++initWaitCount;
                    yawOffset = new Orientation();
                    Log.d(TAG, " waiting controller orientation initial " + initWaitCount + "/10");
                } else {
                    Log.d(TAG, " resetting controller orientation yaw");
                    // Rotates the controller yaw onto the headset yaw: headset 0 and controller
                    // π/2 give -π/2, so the correction is (0, -0.707, 0, 0.707) about the y axis.
                    double z = -controllerYawRad + hmdYawRad;

                    ControllerAdapter.yawOffset = z;
                    // reset controller yaw around the y axis
                    yawResetOrientation = new Orientation(0, (float) Math.sin(ControllerAdapter.yawOffset / 2), 0, (float) Math.cos(ControllerAdapter.yawOffset / 2));

                    needsYawReset = false;
                    controllerAddedToScene = false;
                }
            }
        }

        // mController starts as a default Orientation; the correction goes in first, then the
        // frame-adjusted reading.
        mController.multiply(yawResetOrientation);

        euler = yawOffset;
        mController.multiply(euler);


        lastOrientation = mController;
        controllerState.orientationW = mController.w;
        controllerState.orientationX = mController.x;
        controllerState.orientationY = mController.y;
        controllerState.orientationZ = mController.z;

        // read touch horizontal points
        float horizontal = readTouchCoord(recvData, 16);
        controllerState.touchPosX = horizontal;
        // read touch vertical points
        float vertical = readTouchCoord(recvData, 18);
        controllerState.touchPosY = vertical;
        // read touch flag
        readTouchFlag(recvData, 16, controllerState);

        // read button flags
        readButtons(recvData, 15, controllerState);

    }

    /**
     * Maps headset degrees to a negated yaw: 90 gives -90, so -π/2, and 270 gives 90, so π/2. It
     * then flags a new correction for the next valid packet.
     */
    public static void resetYawOrientation(float HMDYawDegree) {
        if (HMDYawDegree > 180.0) {
            hmdYawRad = 360.0 - HMDYawDegree ;
        } else{
            hmdYawRad = -HMDYawDegree ;
        }

        hmdYawRad = hmdYawRad / 180 * Math.PI;// 使手柄朝向与屏幕中心一致
        needsYawReset = true;
    }

    private static void readTouchFlag(byte[] data, int index, ControllerState controllerState) {
        // junit Assert throws when the packet is too short for the read, instead of an index
        // error.
        Assert.assertEquals("array length error", data.length >= index + 1, true);
        controllerState.isTouching = (data[index] & 0x40) != 0;
    }

    private static float readTouchCoord(byte[] data, int index) {
        Assert.assertEquals("array length error", data.length >= index + 2, true);
        // Keeps the low three bits of the first byte as bits 8-10 plus the whole second byte, an
        // 11-bit value 0-2047, then divides by 1024: bytes 0x04,0x00 give 1024, so 1.0.
        int ret = (((short) data[index] << 8) & 0x0700) | ((short) data[index + 1] & 0xFF);
        return (float) (1.0 * ret / 1024.0);
    }

    private static float readEulerAngle(byte[] data, int index) {
        Assert.assertEquals("array length error", data.length >= index + 3, true);
        // Big-endian 24-bit two's complement: 0xFFFFFF becomes -1, so -0.0001, and 0x002710
        // (10000) becomes 1.0.
        int rawValue = ((data[index]<<16) & 0xFF0000) | ((data[index+1]<<8) & 0xFF00) | (data[index+2] & 0xFF);
        if (rawValue >= 0x800000) {
            return (float) ((rawValue - 0x1000000) * 1e-4);
        }
        return (float) ((rawValue) * 1e-4);
    }

    private static void readButtons(byte[] data, int index, ControllerState controllerState) {
        Assert.assertEquals("array length error", data.length >= index + 1, true);
        // Bits 0x04, 0x10 and 0x08 of the given byte map to buttons 0, 1 and 2 in that order.
        controllerState.buttonStates[0] = (data[index] & 0x04) != 0;
        controllerState.buttonStates[1] = (data[index] & 0x10) != 0;
        controllerState.buttonStates[2] = (data[index] & 0x08) != 0;
    }

    // convert euler angle to quaternion, require yaw,pitch and roll are all in degree unit.
    private static void eulerToQuaternion(double yaw, double pitch, double roll, Orientation orientation) {
        double x, y, z;
        x = yaw / 180 * Math.PI ;
        y = pitch / 180 * Math.PI;
        z = roll / 180 * Math.PI;

        // Roll (variable z) drives the x component, pitch the y component and yaw the z component;
        // all zero angles give w 1 and x, y, z 0.
        orientation.w = (float) ((Math.cos(z / 2) * Math.cos(y / 2) * Math.cos(x / 2)
                + Math.sin(z / 2) * Math.sin(y / 2) * Math.sin(x / 2)));

        orientation.x = (float) ((Math.sin(z / 2) * Math.cos(y / 2) * Math.cos(x / 2)
                - Math.cos(z / 2) * Math.sin(y / 2) * Math.sin(x / 2)));


        orientation.y = (float) ((Math.cos(z / 2) * Math.sin(y / 2) * Math.cos(x / 2)
                + Math.sin(z / 2) * Math.cos(y / 2) * Math.sin(x / 2)));


        orientation.z = (float) ((Math.cos(z / 2) * Math.cos(y / 2) * Math.sin(x / 2)
                - Math.sin(z / 2) * Math.sin(y / 2) * Math.cos(x / 2)));
    }

    /**
     * Counts non-zero packets waited since the last all-zero packet; reset to 0 whenever one
     * arrives.
     */
    private static int initWaitCount = 0;
    private static long zeroTime = 0;
    /**
     * Static initializers run in textual order, so this takes zeroTime's value 0 even though the
     * fields are declared after their use.
     */
    private static long lastBatteryCheckTime = zeroTime;
    private static boolean batteryKnown = false;
    private static long batteryUpdateIntervalMs = 20000;
    private static long initialBatteryRetryMs = 300;
    private static int batteryLevel = 0;
}
