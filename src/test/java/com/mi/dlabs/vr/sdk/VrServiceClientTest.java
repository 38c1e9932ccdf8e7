package com.mi.dlabs.vr.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;

import com.mi.dlabs.vr.TestSupport;
import com.mi.dlabs.vr.VRService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VrServiceClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private VrServiceClient client;

    @Before
    public void setUp() {
        // Clears the static singleton so that getInstance builds a new client for each test
        // instead of returning one left over from an earlier test.
        TestSupport.setStatic(VrServiceClient.class, "instance", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        client = VrServiceClient.getInstance(app);
    }

    private VRService connect() {
        VRService service = VRService.install(app);
        client.initSystemService();
        // Robolectric delivers the service connection on the main looper. Until the looper idles,
        // the client still behaves as if it had no service.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void connectionBindsAndReleasesAndFallsBackWithoutService() {
        assertFalse(VrServiceClient.systemServiceExists(app));
        // With nothing bound, each call returns its fallback: -1 for scheduling, brightness and
        // battery, false for the frequency calls, 0 for the counters, null for names and
        // notifications, a server-error state, an empty packet and an empty version string.
        assertEquals(-1, client.setThreadSchedFifo(activity, 1, 50));
        assertFalse(client.setFreq(0, 0));
        assertFalse(client.relFreq());
        assertEquals(0, client.getVsyncTimeStamp());
        assertEquals(0, client.getNumOfCpuFreqLev());
        assertEquals(-1, client.getVRBrightness());
        assertNull(client.getNotifications());
        assertNull(client.getPairedRemoteControlName());
        assertEquals(RemoteControlClient.STATE_REMOTE_SERVER_ERROR, client.getRemoteControlState());
        assertEquals(-1, client.getRemoteControlBatteryLevel());
        assertEquals(0, client.getRemoteControlData().length);
        assertEquals("", client.getRemoteControlSoftwareVersion());

        VRService service = connect();
        assertTrue(VrServiceClient.systemServiceExists(app));
        // The stub's brightness starts at 255, so it is reset to 0 first; reading 90 afterwards
        // shows that the setter actually reached the service.
        service.brightness = 0;
        client.setVRBrightness(90);
        assertEquals(90, service.brightness);
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        client.releaseSystemService();
        // Releasing unbinds exactly the one connection that was bound, and brightness falls back
        // to -1 because no service remains.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals(-1, client.getVRBrightness());
    }

    @Test
    public void performanceControlReachesTheService() {
        VRService service = connect();
        // With 4 CPU and 3 GPU levels, the valid indexes are 0..3 and 0..2. setFreq(3, 2) is
        // accepted, and setFreq(4, 0) is refused because 4 >= 4.
        service.setFreqLevelCounts(4, 3);
        service.setPowerLevelState(2);

        assertEquals(0, client.setThreadSchedFifo(activity, 77, 99));
        assertEquals(99, service.fifoPriority);
        // Priority 0 is outside the stub's range of 1..99, so the service refuses it and the
        // client returns -1.
        assertEquals(-1, client.setThreadSchedFifo(activity, 77, 0));
        assertTrue(client.setFreq(3, 2));
        assertEquals(3, service.cpuLevel);
        assertFalse(client.setFreq(4, 0));
        assertTrue(client.relFreq());
        assertEquals(-1, service.cpuLevel);
        client.cpuSetAcquire(42);
        assertEquals(42, service.cpuSetTid);
        client.cpuSetRelease();
        assertEquals(-1, service.cpuSetTid);
        assertEquals(4, client.getNumOfCpuFreqLev());
        assertEquals(3, client.getNumOfGpuFreqLev());
        assertEquals(2, client.getPowerLevelState());
        // The stub answers with System.nanoTime() at the moment of the call, so the timestamp
        // cannot be earlier than the time taken here.
        long before = System.nanoTime();
        assertTrue(client.getVsyncTimeStamp() >= before);
    }

    @Test
    public void connectingReleasesAnyFrequencyRequest() {
        VRService service = VRService.install(app);
        service.setFreqLevelCounts(2, 2);
        // A CPU level is set before the bind. Finding it at -1 after the looper runs shows that
        // connecting clears any earlier frequency request.
        service.cpuLevel = 1;
        client.initSystemService();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, service.cpuLevel);
    }

    @Test
    public void brightnessSetIsRead() {
        connect();
        client.setVRBrightness(128);
        assertEquals(128, client.getVRBrightness());
    }

    @Test
    public void launchAndPermissionsReachTheService() {
        VRService service = connect();
        client.startVrApplication("com.example.game");
        client.onBackToLauncher("com.example.launcher");
        client.grantPermissionsForApp("com.example.granted");
        client.requestHMDPermission();
        client.onHmdMounted(true);
        assertEquals("com.example.game", service.launchedPackage);
        assertEquals("com.example.launcher", service.backToLauncherPackage);
        assertEquals("com.example.granted", service.grantedPackage);
        assertEquals(1, service.hmdPermissionRequests);
        assertTrue(service.hmdMounted);
    }

    @Test
    public void callControlAndNotificationsReachTheService() {
        VRService service = connect();
        StatusBarNotification posted = new StatusBarNotification("com.tencent.mm", "com.tencent.mm", 1, null,
                Process.myUid(), 0, 0, new Notification(), UserHandle.getUserHandleForUid(Process.myUid()), 1000L);
        service.postNotification(posted);
        client.mutePhoneCall();
        assertTrue(service.muted);
        client.dismissPhoneCall();
        // Index 1 is used because broadcast 0 is the new-notification intent that postNotification
        // sent.
        assertEquals(VRService.ACTION_PHONE_CALL_DISMISSED,
                shadowOf(app).getBroadcastIntents().get(1).getAction());
        StatusBarNotification[] active = client.getNotifications();
        assertEquals(1, active.length);
        assertEquals("com.tencent.mm", active[0].getPackageName());
    }

    @Test
    public void bleControllerManagement() {
        VRService service = connect();
        // Nothing is paired yet, so the stub reports NOT_PAIRED. Pausing gives DISCONNECTED and
        // resuming gives CONNECTED again.
        assertEquals(RemoteControlClient.STATE_NOT_PAIRED, RemoteControlClient.getRemoteControlState(activity));
        RemoteControlClient.setPairedRemoteControl(activity, "Controller", "AA:BB:CC:DD:EE:FF");
        assertEquals("Controller", RemoteControlClient.getPairedRemoteControlName(activity));
        assertEquals("AA:BB:CC:DD:EE:FF", RemoteControlClient.getPairedRemoteControlAddress(activity));
        assertEquals(RemoteControlClient.STATE_CONNECTED, RemoteControlClient.getRemoteControlState(activity));
        RemoteControlClient.pauseControl(activity);
        assertEquals(RemoteControlClient.STATE_DISCONNECTED, RemoteControlClient.getRemoteControlState(activity));
        RemoteControlClient.resumeControl(activity);
        assertEquals(RemoteControlClient.STATE_CONNECTED, RemoteControlClient.getRemoteControlState(activity));

        service.setRemoteControlData(new byte[] {1, 2, 3});
        service.setRemoteControlVersions("sw-1.2", "hw-3");
        assertArrayEquals(new byte[] {1, 2, 3}, RemoteControlClient.getRemoteControlData(activity));
        // The versions are read with the application context rather than the activity.
        assertEquals("sw-1.2", RemoteControlClient.getRemoteControlSoftwareVersion(app));
        assertEquals("hw-3", RemoteControlClient.getRemoteControlHardwareVersion(app));
    }
}
