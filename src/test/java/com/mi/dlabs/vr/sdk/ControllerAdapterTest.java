/*
 * Feeds raw controller packets through the installed VR service and checks the state the adapter
 * builds from them: orientation quaternion, touch point, buttons and battery. It also covers how
 * short or all-zero packets are handled, how an HMD yaw reset turns later orientations, and that
 * pause and resume change the reported connection state. The adapter keeps its yaw-reset, scene,
 * heading and battery bookkeeping in static fields. A new test instance does not clear these, so
 * setUp resets them before each test.
 */
package com.mi.dlabs.vr.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.mi.dlabs.vr.TestSupport;
import com.mi.dlabs.vr.VRService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ControllerAdapterTest {
    /**
     * Tolerance for float comparisons; the expected quaternions are given to six decimals.
     */
    private static final float EPS = 1e-4f;
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private VRService service;

    @Before
    public void setUp() {
        // Dropping the cached client makes getInstance bind to the service installed just below
        // rather than one from an earlier test.
        TestSupport.setStatic(VrServiceClient.class, "instance", null);
        TestSupport.setStatic(ControllerAdapter.class, "needsYawReset", true);
        TestSupport.setStatic(ControllerAdapter.class, "controllerAddedToScene", false);
        TestSupport.setStatic(ControllerAdapter.class, "hmdYawRad", 0.0);
        TestSupport.setStatic(ControllerAdapter.class, "lastBatteryCheckTime", 0L);
        TestSupport.setStatic(ControllerAdapter.class, "batteryKnown", false);
        service = VRService.install(app);
        VrServiceClient.getInstance(app).initSystemService();
        // Runs pending main-looper work so the connection started by initSystemService is in place
        // before any packet is read.
        shadowOf(Looper.getMainLooper()).idle();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void assertOrientation(float x, float y, float z, float w, ControllerState s) {
        assertEquals(x, s.orientationX, EPS);
        assertEquals(y, s.orientationY, EPS);
        assertEquals(z, s.orientationZ, EPS);
        assertEquals(w, s.orientationW, EPS);
    }

    @Test
    public void controllerStateFromAPacket() {
        service.setRemoteControlBatteryLevel(80);
        // attitude 30°, yaw 45°, roll 10°; buttons 0x04|0x08; touching at (0.5, 0.25)
        service.setRemoteControlData(VRService.controllerPacket(300000, 450000, 100000, 0x0c, true, 0x200, 0x100));
        // Angles in the packet are in ten-thousandths of a degree, so 300000 is the 30° of the
        // comment above; the touch values 0x200 and 0x100 come out as 0.5 and 0.25.
        ControllerState s = ControllerAdapter.getControllerState(activity);
        assertOrientation(-0.381227f, -0.033353f, -0.080521f, 0.920364f, s);
        assertEquals(0.5f, s.touchPosX, EPS);
        assertEquals(0.25f, s.touchPosY, EPS);
        assertTrue(s.isTouching);
        assertArrayEquals(new boolean[] {true, false, true}, s.buttonStates);
        assertEquals(80, s.batteryPercentRemaining);

        // a short packet keeps the last orientation
        service.setRemoteControlData(new byte[19]);
        // A 19-byte packet is not used, so the previous orientation is returned unchanged.
        assertOrientation(-0.381227f, -0.033353f, -0.080521f, 0.920364f, ControllerAdapter.getControllerState(activity));

        // the HMD looking at 90° turns the next orientation
        ControllerAdapter.resetYawOrientation(90);
        // The same three angles as the first packet, but after the 90° reset they must give a
        // different quaternion.
        service.setRemoteControlData(VRService.controllerPacket(300000, 450000, 100000, 0, false, 0, 0));
        assertOrientation(-0.212631f, -0.674380f, -0.326506f, 0.627211f, ControllerAdapter.getControllerState(activity));
    }

    @Test
    public void anAllZeroPacketWaitsTenFramesBeforeTheYawReset() {
        // An all-zero 20-byte packet comes first, then real data: the next ten reads still return
        // the identity quaternion (0, 0, 0, 1), and only the eleventh reflects the packet.
        service.setRemoteControlData(new byte[20]);
        ControllerAdapter.getControllerState(activity);
        service.setRemoteControlData(VRService.controllerPacket(300000, 450000, 100000, 0, false, 0, 0));
        for (int i = 0; i < 10; i++) {
            assertOrientation(0, 0, 0, 1, ControllerAdapter.getControllerState(activity));
        }
        assertOrientation(-0.381227f, -0.033353f, -0.080521f, 0.920364f, ControllerAdapter.getControllerState(activity));
    }

    @Test
    public void pauseResumeAndConnectionStateReachTheService() {
        service.setRemoteControlData(new byte[0]);
        // Pairs a controller by name and address so the service has one to report as connected
        // after resume.
        RemoteControlClient.setPairedRemoteControl(activity, "Controller", "AA:BB");
        ControllerAdapter.pause(activity);
        assertEquals(RemoteControlClient.STATE_DISCONNECTED, ControllerAdapter.getConnectionState(activity));
        ControllerAdapter.resume(activity);
        assertEquals(RemoteControlClient.STATE_CONNECTED, ControllerAdapter.getConnectionState(activity));
    }
}
