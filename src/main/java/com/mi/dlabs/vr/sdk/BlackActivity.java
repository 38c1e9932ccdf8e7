/*
 * Dims the screen into a black overlay while the headset is off the head and restores brightness
 * when it is worn. handleMountEvent sends a mount broadcast; a MountEventReceiver built for a host
 * activity answers it by restoring brightness, resetting sensor and controller yaw and requesting
 * data on mount, or by zeroing brightness, stopping the IMU and, a second later, launching the
 * overlay if still off head and VR is available. The overlay registers its own receiver in
 * onCreate, finishes on mount or headset disconnect, and restores brightness in onDestroy.
 */
package com.mi.dlabs.vr.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

/**
 * Provide a black layer.
 */
public class BlackActivity extends Activity {

    /**
     * Action of the broadcast sent by handleMountEvent; both receivers filter on it.
     */
    public static String MOUNT_HANDLED_INTENT = "com.mi.vr.intent.action.mounted";

    /**
     * Boolean extra carrying the on-head state; only mountReceiver reads it, while
     * MountEventReceiver queries UsbTools again.
     */
    public static String INTENT_EXTRA_ONHEAD = "com.mi.vr.intent.extra.onhead";

    private static String TAG = "BlackActivity";

    /**
     * Supplied by the host so the delayed launch happens only when VR is available at that moment.
     */
    public interface VRStateIndicator {
        boolean isVRAvailable();
    }

    static {
        Log.d(TAG, "System.loadLibrary('vrcore')");
        // Runs once on class initialization, so a missing library fails as soon as the class is
        // first used.
        System.loadLibrary("vrcore");
    }

    public static class MountEventReceiver extends BroadcastReceiver {
        private Activity activity;
        private VRStateIndicator stateIndicator;

        public MountEventReceiver(Activity activity, VRStateIndicator stateIndicator) {
            this.activity = activity;
            this.stateIndicator = stateIndicator;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if (MOUNT_HANDLED_INTENT.equals(intent.getAction())) {
                // isOnHead returns a Boolean; null means unknown, and the method returns before
                // touching the window, so brightness stays as it was.
                if (UsbTools.isOnHead() == null) {
                    return;
                }
                // The params are edited in place and applied once by setAttributes at the end;
                // brightness changes take effect only then.
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                if (UsbTools.isOnHead()) {
                    // when hmd mounted, disable the black layer.
                    params.screenBrightness = android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                    params.buttonBrightness = android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                    SensorAPI.nativeResetSensor();
                    //Focus controller every time mounted .
                    ControllerAdapter.resetYawOrientation(0);
                    ServiceMgr.getInstance().requestData();
                } else {
                    // when hmd unmounted, enable the black layer.
                    params.screenBrightness = 0.0f;
                    params.buttonBrightness = 0.0f;
                    ServiceMgr.getInstance().stopIMU();
                    // delay to start black activity, otherwise, activity lifecycle
                    // and activity switching is a little chaos.
                    Handler handler = new Handler(activity.getMainLooper());
                    final Runnable runnable = new Runnable() {
                        public void run() {
                            // Both checks run when the delay ends, so a remount within the second
                            // suppresses the launch.
                            boolean isVR = stateIndicator.isVRAvailable();
                            // As above, a null state is not unboxed; only a known off-head state launches.
                            if (Boolean.FALSE.equals(UsbTools.isOnHead()) && isVR) {
                                startActivity(activity);
                            }
                        }
                    };
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 1000L);
                }
                activity.getWindow().setAttributes(params);
            } else if (DockReceiver.HMD_DISCONNECT.equals(intent.getAction())) {
                activity.finish();
            }
        }
    }

    /**
     * Set to this at the end of onCreate; mountReceiver finishes the overlay through it.
     */
    protected Activity currentActivity;

    protected BroadcastReceiver mountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MOUNT_HANDLED_INTENT.equals(intent.getAction())) {
                // A missing extra counts as off head; overridePendingTransition(0, 0) right after
                // finish removes the exit animation.
                if (intent.getBooleanExtra(INTENT_EXTRA_ONHEAD, false)) {
                    currentActivity.finish();
                    currentActivity.overridePendingTransition(0, 0);
                }
            } else if (DockReceiver.HMD_DISCONNECT.equals(intent.getAction())) {
                currentActivity.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        //Modify the brightness so this acts as a very low brightness overlay
        params.screenBrightness = 0.0f;
        params.buttonBrightness = 0.0f;
        //Prevent screen sleep
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setAttributes(params);

        IntentFilter filter = new IntentFilter();
        filter.addAction(MOUNT_HANDLED_INTENT);
        filter.addAction(DockReceiver.HMD_DISCONNECT);
        // Registered once per instance here and unregistered in onDestroy.
        this.registerReceiver(mountReceiver, filter);
        currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(mountReceiver);
        Window w = getWindow();
        WindowManager.LayoutParams params = w.getAttributes();
        params.screenBrightness = android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;//Reset screen brightness to normal
        params.buttonBrightness = android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        w.setAttributes(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Testing for null first avoids unboxing a null Boolean; if the headset is already on when
        // the overlay resumes, it closes at once.
        if (UsbTools.isOnHead() != null && UsbTools.isOnHead()) {
            finish();
        }
    }

    /**
     * Does nothing while the state is unknown; otherwise tells the VR service and broadcasts
     * MOUNT_HANDLED_INTENT with the on-head value as extra.
     */
    public static void handleMountEvent(Context context) {
        if(UsbTools.isOnHead() != null){
            VrServiceClient.getInstance(context).onHmdMounted(UsbTools.isOnHead());
            Intent intent = new Intent();
                intent.setAction(MOUNT_HANDLED_INTENT);
                intent.putExtra(INTENT_EXTRA_ONHEAD, UsbTools.isOnHead());
                context.sendBroadcast(intent);
        }
    }

    public static void startActivity(Context context) {
        // Picks GMenuBlackActivity when the current process name ends with gmenu;
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
        Intent intent = new Intent(context, isGmenuProcess(context)?GMenuBlackActivity.class:BlackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static boolean isGmenuProcess(Context context) {
        String processName = currentProcessName(context);
        return processName.endsWith("gmenu");
    }

    /**
     * Scans running app processes for the one whose pid matches this process, logging each name
     * until the match; with no match it returns an empty string, so isGmenuProcess is false.
     */
    private static String currentProcessName(Context context) {

        int mypid = android.os.Process.myPid();
        String process = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            Log.d(TAG, "current process is " + processInfo.processName);
            if (processInfo.pid == mypid) {
                process = processInfo.processName;
                break;
            }
        }
        return process;
    }

}
