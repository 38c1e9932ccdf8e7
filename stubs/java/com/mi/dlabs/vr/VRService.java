package com.mi.dlabs.vr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;

import com.mi.dlabs.vr.sdk.NotificationReceiver;
import com.mi.dlabs.vr.sdk.RemoteControlClient;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * STAND-IN for the headset's VR system service (com.mi.dlabs.vr/com.mi.dlabs.vr.VRService), which
 * exists only on the device. It keeps what it is told and answers from that state. What a device
 * would report (controller packet, battery, versions, power state, level counts, notifications,
 * calls) comes from the setters below, which the example and tests call as that device.
 * install() puts it into Robolectric as the host would, holding the permission that
 * NotificationReceiver asks of the sender of its broadcasts.
 */
public class VRService extends Service {
    public static final String ACTION_NEW_NOTIFICATION = "com.mi.dlabs.vr.ACTION_NEW_NOTIFICATION";
    public static final String ACTION_NEW_PHONE_CALL = "com.mi.dlabs.vr.ACTION_NEW_PHONE_CALL";
    public static final String ACTION_PHONE_CALL_DISMISSED = "com.mi.dlabs.vr.ACTION_PHONE_CALL_DISMISSED";
    public static final ComponentName COMPONENT = new ComponentName("com.mi.dlabs.vr", "com.mi.dlabs.vr.VRService");

    // what the service was told
    public volatile int brightness = 255;
    public volatile String pairedName, pairedAddress;
    public volatile boolean paused, muted;
    public volatile int cpuLevel = -1, gpuLevel = -1, cpuSetTid = -1, fifoTid = -1, fifoPriority;
    public volatile Boolean hmdMounted;
    public volatile String launchedPackage, backToLauncherPackage, grantedPackage;
    public volatile int hmdPermissionRequests;

    // what the device reports
    private volatile byte[] remoteControlData = new byte[0];
    private volatile int batteryLevel = -1, powerLevelState, cpuLevels, gpuLevels;
    private volatile String softwareVersion = "", hardwareVersion = "";
    private final List<StatusBarNotification> notifications = new ArrayList<>();

    private final IBinder binder = new IVRService.Stub() {
        public boolean setThreadSchedFifo(int tid, int prio) {
            if (prio < 1 || prio > 99) {
                return false;
            }
            fifoTid = tid;
            fifoPriority = prio;
            return true;
        }

        public boolean setFreq(int cpuLev, int gpuLev) {
            if (cpuLev < 0 || cpuLev >= cpuLevels || gpuLev < 0 || gpuLev >= gpuLevels) {
                return false;
            }
            cpuLevel = cpuLev;
            gpuLevel = gpuLev;
            return true;
        }

        public boolean relFreq() {
            cpuLevel = -1;
            gpuLevel = -1;
            return true;
        }

        public void cpuSetAcquire(int tid) {
            cpuSetTid = tid;
        }

        public void cpuSetRelease() {
            cpuSetTid = -1;
        }

        public long getVsyncTimeStamp() {
            return System.nanoTime();
        }

        public int getNumOfCpuFreqLev() {
            return cpuLevels;
        }

        public int getNumOfGpuFreqLev() {
            return gpuLevels;
        }

        public int getPowerLevelState() {
            return powerLevelState;
        }

        public void launchVrActivity(String packageName) {
            launchedPackage = packageName;
        }

        public int getBrightness() {
            return brightness;
        }

        public void setBrightness(int value) {
            brightness = value;
        }

        public void dismissPhoneCall() {
            sendBroadcast(new Intent(ACTION_PHONE_CALL_DISMISSED));
        }

        public void mutePhoneCall() {
            muted = true;
        }

        public StatusBarNotification[] getActivateNotifications() {
            synchronized (notifications) {
                return notifications.toArray(new StatusBarNotification[0]);
            }
        }

        public void setPairedRemoteControl(String name, String address) {
            pairedName = name;
            pairedAddress = address;
        }

        public String getPairedRemoteControlAddress() {
            return pairedAddress;
        }

        public String getPairedRemoteControlName() {
            return pairedName;
        }

        public void resumeRemoteControl() {
            paused = false;
        }

        public void pauseRemoteControl() {
            paused = true;
        }

        public int getRemoteControlStatus() {
            if (pairedAddress == null) {
                return RemoteControlClient.STATE_NOT_PAIRED;
            }
            return paused ? RemoteControlClient.STATE_DISCONNECTED : RemoteControlClient.STATE_CONNECTED;
        }

        public int getRemoteControlBatteryLevel() {
            return batteryLevel;
        }

        public void onBackToLauncher(String packageName) {
            backToLauncherPackage = packageName;
        }

        public byte[] getRemoteControlData() {
            return remoteControlData;
        }

        public String getRemoteControlSoftwareVersion() {
            return softwareVersion;
        }

        public String getRemoteControlHardwareVersion() {
            return hardwareVersion;
        }

        public void onHMDStatusChanged(boolean isMounted) {
            hmdMounted = isMounted;
        }

        public void requestHMDPermission() {
            hmdPermissionRequests++;
        }

        public void grantPermissionsForVRApp(String packageName) {
            grantedPackage = packageName;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Registers the service's package component and its binder for bindService, as the host would. */
    public static VRService install(Application app) {
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(COMPONENT);
        shadowOf(app).grantPermissions(NotificationReceiver.SENDER_PERMISSION);
        VRService service = Robolectric.setupService(VRService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(COMPONENT), COMPONENT, service.binder);
        return service;
    }

    // The device's side.

    /**
     * A controller packet as the controller sends it: attitude, yaw and roll in 1e-4 degrees
     * (24-bit big-endian at 2, 5 and 8), buttons at 15, the touch flag (0x40) with the top 3 bits of
     * touch X at 16, and 11-bit touch X and Y at 16..17 and 18..19 (1024 = 1.0).
     */
    public static byte[] controllerPacket(int attitude, int yaw, int roll, int buttons, boolean touching, int touchX, int touchY) {
        byte[] p = new byte[20];
        int[] angles = {attitude, yaw, roll};
        for (int i = 0; i < 3; i++) {
            p[2 + 3 * i] = (byte) (angles[i] >> 16);
            p[3 + 3 * i] = (byte) (angles[i] >> 8);
            p[4 + 3 * i] = (byte) angles[i];
        }
        p[15] = (byte) buttons;
        p[16] = (byte) ((touching ? 0x40 : 0) | ((touchX >> 8) & 0x07));
        p[17] = (byte) touchX;
        p[18] = (byte) ((touchY >> 8) & 0x07);
        p[19] = (byte) touchY;
        return p;
    }

    public void setRemoteControlData(byte[] packet) {
        remoteControlData = packet;
    }

    public void setRemoteControlBatteryLevel(int level) {
        batteryLevel = level;
    }

    public void setRemoteControlVersions(String software, String hardware) {
        softwareVersion = software;
        hardwareVersion = hardware;
    }

    public void setPowerLevelState(int state) {
        powerLevelState = state;
    }

    public void setFreqLevelCounts(int cpu, int gpu) {
        cpuLevels = cpu;
        gpuLevels = gpu;
    }

    /** Posts a notification: it becomes active and is broadcast. */
    public void postNotification(StatusBarNotification notification) {
        synchronized (notifications) {
            notifications.add(notification);
        }
        sendBroadcast(new Intent(ACTION_NEW_NOTIFICATION).putExtra("com.mi.dlabs.vr.EXTRA_NOTIFICATION", notification));
    }

    /** Rings an incoming call; a null number or name is left out of the broadcast. */
    public void ringPhoneCall(String number, String displayName) {
        muted = false;
        sendBroadcast(new Intent(ACTION_NEW_PHONE_CALL)
                .putExtra("com.mi.dlabs.vr.EXTRA_PHONE_NUMBER", number)
                .putExtra("com.mi.dlabs.vr.EXTRA_DISPLAY_NAME", displayName));
    }
}
