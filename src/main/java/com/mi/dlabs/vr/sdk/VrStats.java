package com.mi.dlabs.vr.sdk;

import android.content.Context;
import android.content.Intent;

/**
 * A simple helper class for VR SDK to record the VR app using stats.
 *
 * <p/>
 * 1. Create an instance of this class, and call onActivityResume()/onActivityPause() in Activity respectively.
 * Pass application type to the constructor, see the static constants started with "ENGINE_" for value options.
 * 2. Call VrStats.recordDeviceAttachedEvent to record the attached headset device id.
 * 3. Record GMenu operations with recordGMenuOperation(), which sends the broadcast {@link #ACTION_STATISTIC_GMENU_OPERATIONS}, see static constants listed with prefix "KEY_" for keys representing for each operations.
 *
 */
public class VrStats {
    //broadcast for app using time and application type
    public static final String ACTION_STATISTIC_APP_USING_TIME = "com.mi.dlabs.vr.vrbiz.intent.action.STATISTIC_APP_USING_TIME";

    //app using time statistic related params
    public static final String EXTRA_APP_PACKAGE_NAME = "EXTRA_APP_PACKAGE_NAME";
    public static final String EXTRA_APP_USING_TIME = "EXTRA_APP_USING_TIME";
    public static final String EXTRA_APP_ENGINE_TYPE = "EXTRA_APP_ENGINE_TYPE";

    //engine types
    public static final String ENGINE_TYPE_UNITY = "ENGINE_TYPE_UNITY";
    public static final String ENGINE_TYPE_UNREAL = "ENGINE_TYPE_UNREAL";
    public static final String ENGINE_TYPE_OPENGL = "ENGINE_TYPE_OPENGL";


    //broadcast for GMenu usage statistics
    public static final String ACTION_STATISTIC_GMENU_OPERATIONS = "com.mi.dlabs.vr.vrbiz.intent.action.STATISTIC_GMENU_OPERATIONS";

    //broadcast for device id statistics
    public static final String ACTION_STATISTIC_HEADSET_DEVICE_ID = "com.mi.dlabs.vr.vrbiz.intent.action.STATISTIC_HEADSET_DEVICE_ID";
    public static final String EXTRA_HEADSET_DEVICE_ID = "EXTRA_HEADSET_DEVICE_ID";

    //GMenu related params
    public static final String EXTRA_GMENU_OPERATION = "EXTRA_GMENU_OPERATION";
    public static final String KEY_GMENU_OPEN = "key_gmenu_open";
    public static final String KEY_GMENU_CAMERA = "key_gmenu_camera";
    public static final String KEY_GMENU_RECORD = "key_gmenu_record";
    public static final String KEY_GMENU_SCREENSHOT = "key_gmenu_screenshot";
    public static final String KEY_GMENU_RECENTER = "key_gmenu_recenter";
    public static final String KEY_GMENU_NOT_DISTORB = "key_gmenu_not_distorb";
    public static final String KEY_GMENU_BACK = "key_gmenu_back";
    public static final String KEY_GMENU_GO_HOME = "key_gmenu_go_home";
    public static final String KEY_GMENU_INCREASE_VOL = "key_gmenu_increase_vol";
    public static final String KEY_GMENU_DECREASE_VOL = "key_gmenu_decrease_vol";
    public static final String KEY_GMENU_INCREASE_BRIGHTNESS = "key_gmenu_increase_brightness";
    public static final String KEY_GMENU_DECREASE_BRIGHTNESS = "key_gmenu_decrease_brightness";

    /**
     * 0 means onActivityResume has not run yet; onActivityPause then sends nothing.
     */
    private long resumeTime = 0L;
    private Context context;
    private String engineType = "";

    /**
     * Record device id by broadcasting it to com.mi.dlabs.vr.thor.
     */
    public static void recordDeviceAttachedEvent(final Context context, final String deviceId) {
        Intent intent = new Intent(VrStats.ACTION_STATISTIC_HEADSET_DEVICE_ID);
        intent.putExtra(EXTRA_HEADSET_DEVICE_ID, deviceId);
        // setPackage limits delivery to that one package instead of every receiver registered for
        // the action.
        intent.setPackage("com.mi.dlabs.vr.thor");
        context.sendBroadcast(intent);
    }

    /**
     * Creates a stats recorder for the given engine type, see the "ENGINE_" constants.
     */
    public VrStats(Context context, String engineType) {
        // The application context is kept, so holding this object does not keep an Activity alive.
        this.context = context.getApplicationContext();
        this.engineType = engineType;
    }

    public void onActivityResume() {
        // Wall-clock milliseconds, so a change of the system clock during a session shifts the
        // reported time.
        resumeTime = System.currentTimeMillis();
    }

    public void onActivityPause() {
        if (resumeTime > 0) {
            // Resuming at 1,000,000 ms and pausing at 1,004,500 ms gives 4,500 ms, sent as a long
            // extra. resumeTime is not cleared, so a second pause with no resume in between
            // measures from the same resume.
            long usingTime = System.currentTimeMillis() - resumeTime;
            Intent intent = new Intent(ACTION_STATISTIC_APP_USING_TIME);
            intent.putExtra(EXTRA_APP_PACKAGE_NAME, context.getPackageName());
            intent.putExtra(EXTRA_APP_USING_TIME, usingTime);
            intent.putExtra(EXTRA_APP_ENGINE_TYPE, engineType);
            intent.setPackage("com.mi.dlabs.vr.thor");
            context.sendBroadcast(intent);
        }
    }

    /**
     * Record GMenu operations, refer to the keys listed this file for detail.
     */
    public void recordGMenuOperation(String gmenuKey) {
        Intent intent = new Intent(ACTION_STATISTIC_GMENU_OPERATIONS);
        // The key is sent as given; nothing checks it against the KEY_GMENU_ constants.
        intent.putExtra(EXTRA_GMENU_OPERATION, gmenuKey);
        intent.setPackage("com.mi.dlabs.vr.thor");
        context.sendBroadcast(intent);
    }

}
