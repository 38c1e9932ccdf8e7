/*
 * Runs the external sensor pipeline end to end. A SensorBox USB device is plugged in, and
 * SensorAPI.initSensors opens it, reads its calibration and streams converted IMU samples into
 * VrCore, whose state is read back as JSON. Tests check the calibration and HMD JSON, the
 * raw-to-SI conversions and their inverse encoders, and heading reset. They also check stopping on
 * uninit, closing and reopening on unplug and replug, and how on-head changes reach VrCore, the
 * service, a mount broadcast and the host window. Streaming runs on other threads, so conditions
 * are polled with await rather than checked once.
 */
package com.mi.dlabs.vr.sdk;

import static com.mi.dlabs.vr.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.WindowManager;

import com.mi.dlabs.vr.TestSupport;
import com.mi.dlabs.vr.VRService;
import com.mi.dlabs.vr.stubs.SensorBox;
import com.mi.dlabs.vr.stubs.VrCore;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SensorPipelineTest {
    /**
     * Standard gravity in m/s²; the box reports 4096 counts per g, so raw -4096 and 4096 become -G
     * and G.
     */
    private static final float G = 9.80665f;
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private VRService service;

    @Before
    public void setUp() {
        VrCore.load();
        // These singletons are cached in statics and hold USB and service state; resetting them
        // keeps one test's open device out of the next.
        TestSupport.resetInstances(VrServiceClient.class, OtgTools.class, ServiceMgr.class, UsbTools.class);
        TestSupport.setStatic(UsbTools.class, "onHead", null);
        // The on-head flag and the mount sound player are static too; null means no on-head report
        // seen and no sound created yet.
        TestSupport.setStatic(UsbTools.class, "mediaPlayer", null);
        service = VRService.install(app);
        VrServiceClient.getInstance(app).initSystemService();
        shadowOf(Looper.getMainLooper()).idle();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stops streaming so no reader keeps writing into VrCore state after the test ends.
        SensorAPI.uninitSensor();
    }

    private static JSONObject vrcore() {
        return VrCore.state();
    }

    /**
     * Copies a JSON number array from the VrCore state into floats for array assertions.
     */
    private static float[] floats(JSONObject state, String name) throws Exception {
        JSONArray a = state.getJSONArray(name);
        float[] f = new float[a.length()];
        for (int i = 0; i < f.length; i++) {
            f[i] = (float) a.getDouble(i);
        }
        return f;
    }

    private SensorBox startStreaming() throws Exception {
        // Raw motion: acceleration -4096, 0, 4096 and gyro 1000, -1000, 0 in counts.
        SensorBox box = SensorBox.plugIn(app, "SN-0042");
        box.setMotion(-4096, 0, 4096, 1000, -1000, 0);
        // initSensors itself hands vrcore one sample of -1s
        long before = vrcore().getLong("sampleCount") + 1;
        // The baseline already counts the one sample of -1s that initSensors hands over itself, so
        // only a streamed sample pushes the count past it.
        SensorAPI.initSensors(activity);
        await("IMU samples in vrcore", () -> {
            try {
                // A z value above 9 tells a real streamed sample (about 9.8) apart from the -1
                // placeholder.
                return box.isStreaming() && vrcore().getLong("sampleCount") > before && floats(vrcore(), "sample")[2] > 9f;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return box;
    }

    @Test
    public void startUpCalibratesAndStreamsSamplesUntilUninit() throws Exception {
        SensorBox box = startStreaming();
        JSONObject state = vrcore();
        // 1 marks the external box as the sensor source, against 0 when no box is present.
        assertEquals(1, state.getInt("sensorType"));
        assertEquals(1, state.getInt("externalSensor"));
        assertArrayEquals(box.accOffsets, floats(state, "accOffset"), 0f);
        assertArrayEquals(box.accCrossMatrix, floats(state, "accMatrix"), 0f);
        assertArrayEquals(box.gyroOffsets, SensorAPI.nativeGetCalibrationValueofGyro(), 0f);

        // The HMD JSON from UsbTools repeats the box calibration under named keys, together with
        // its serial number.
        JSONObject hmd = new JSONObject(UsbTools.getInstance().getHMDJSONString());
        assertEquals(box.accOffsets[1], hmd.getDouble("AccOffset_Y"), 1e-7);
        assertEquals(box.accCrossMatrix[8], hmd.getDouble("AccMatrix_8"), 1e-7);
        assertEquals(box.gyroOffsets[2], hmd.getDouble("GyroOffset_Z"), 1e-7);
        assertEquals("SN-0042", hmd.getString("serial_number"));

        float[] sample = floats(state, "sample");
        // Raw gyro counts times 0.06103515625 give degrees per second, and /180·π turns that into
        // rad/s: 1000 counts is about 61.04 °/s, about 1.0653 rad/s.
        float radPerSec = (float) (1000 * 0.06103515625 / 180 * Math.PI);
        assertArrayEquals(new float[] {-G, 0, G, radPerSec, -radPerSec, 0}, sample, 1e-5f);
        // the calibration encoders are the inverses of these conversions
        assertArrayEquals(DataTools.int2bytes(65536 - 4096), UsbTools.getInstance().getbiasofacc(sample[0]));
        // Negative values are encoded as 16-bit two's complement, low byte first: -4096 becomes
        // 65536 - 4096 = 61440, while 4096 stays as is.
        assertArrayEquals(DataTools.int2bytes(4096), UsbTools.getInstance().getbiasofacc(sample[2]));
        assertArrayEquals(DataTools.int2bytes(1000), UsbTools.getInstance().getbiasofgyro(sample[3]));
        assertArrayEquals(DataTools.int2bytes(65536 - 1000), UsbTools.getInstance().getbiasofgyro(sample[4]));

        // Setting 45° and then resetting must leave the reported heading at zero.
        SensorAPI.nativesetHeadingdegree(45);
        SensorAPI.resetHeading();
        assertEquals(0.0, SensorAPI.nativegetHeadingdegree(), 0);

        // The initialized flag drops at once, but closing the box and stopping the stream finish
        // asynchronously, hence the await.
        SensorAPI.uninitSensor();
        assertEquals(0, vrcore().getInt("initialized"));
        await("the box let go", () -> box.closed == 1 && !box.isStreaming());
        // a sample already read may still land; after that nothing more
        Thread.sleep(100);
        // The count is taken only after the first pause, so a sample already in flight has landed;
        // the second pause must not change it.
        long count = vrcore().getLong("sampleCount");
        Thread.sleep(100);
        assertEquals(count, vrcore().getLong("sampleCount"));
    }

    @Test
    public void withoutABoxTheSensorTypeIsInternal() throws Exception {
        // With no box plugged in, init falls back to the internal sensors.
        SensorAPI.initSensors(activity);
        assertEquals(0, vrcore().getInt("sensorType"));
        assertEquals(0, vrcore().getInt("externalSensor"));
    }

    @Test
    public void removalClosesTheBoxAndPluggingItInAgainRestartsIt() throws Exception {
        SensorBox box = startStreaming();
        // Unplugging must close the connection and clear the external flag.
        box.unplug(app);
        await("the connection closed", () -> box.closed == 1);
        assertEquals(0, vrcore().getInt("externalSensor"));

        box.attach(app);
        // Reattaching opens the box a second time, so opened reaches 2, and streaming resumes.
        await("streaming again", () -> box.opened == 2 && box.isStreaming());
        assertEquals(1, vrcore().getInt("externalSensor"));
    }

    @Test
    public void anInterfaceThatCannotBeClaimedGivesNoConnection() {
        SensorBox box = SensorBox.plugIn(app, "SN-0043");
        // The box is unplugged before openDevice, so its interface cannot be claimed and no
        // connection comes back.
        box.unplug(app);
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        assertNull(UsbTools.getInstance().openDevice(usb, box.device, box.device.getInterface(0)));
    }

    /**
     * Wraps the JSON read so it can be called inside await conditions, which cannot throw checked
     * exceptions.
     */
    private static int resetCount() {
        try {
            return vrcore().getInt("resetCount");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Searches sent broadcasts from newest to oldest for the latest mount intent, or null if none
     * was sent.
     */
    private Intent lastMountBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (BlackActivity.MOUNT_HANDLED_INTENT.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    @Test
    public void onHeadChangesReachNativeServiceBroadcastAndHostWindow() throws Exception {
        SensorBox box = startStreaming();
        // Lets the host activity react to mount broadcasts itself; its window brightness is
        // checked after each change.
        activity.registerReceiver(new BlackActivity.MountEventReceiver(activity, () -> true),
                new IntentFilter(BlackActivity.MOUNT_HANDLED_INTENT));
        // Cleared so that putting the headset on can be seen to set it again.
        TestSupport.setStatic(ControllerAdapter.class, "needsYawReset", false);
        int resets = resetCount();

        // the first report sets the state, without the sound
        box.putOn();
        // The first on-head report triggers one VrCore reset and sets the service's mounted flag.
        await("on head", () -> Boolean.TRUE.equals(service.hmdMounted) && resetCount() == resets + 1);
        // No player is created on the first report; the mount sound belongs only to later changes.
        assertNull(TestSupport.getStatic(UsbTools.class, "mediaPlayer"));
        assertEquals(1, vrcore().getInt("proximity"));
        assertTrue(lastMountBroadcast().getBooleanExtra(BlackActivity.INTENT_EXTRA_ONHEAD, false));
        WindowManager.LayoutParams window = activity.getWindow().getAttributes();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, window.screenBrightness, 0f);
        assertEquals(true, TestSupport.getStatic(ControllerAdapter.class, "needsYawReset"));

        // off the head: dimmed, IMU stopped, and a second later the black overlay
        box.takeOff();
        await("off head", () -> Boolean.FALSE.equals(service.hmdMounted) && !box.isStreaming()
                && activity.getWindow().getAttributes().screenBrightness == 0f);
        assertEquals(0, vrcore().getInt("proximity"));
        assertFalse(lastMountBroadcast().getBooleanExtra(BlackActivity.INTENT_EXTRA_ONHEAD, true));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The black overlay starts only after a delay: nothing right after taking off, then
        // BlackActivity once a second of main-looper time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BlackActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(TestSupport.getStatic(UsbTools.class, "mediaPlayer"));

        // back on the head: the mount sound, and data requested again
        box.putOn();
        await("on head again", () -> Boolean.TRUE.equals(service.hmdMounted) && box.isStreaming());
        // A later on-head change creates the player and plays the mount sound, and streaming
        // resumes.
        assertTrue(((MediaPlayer) TestSupport.getStatic(UsbTools.class, "mediaPlayer")).isPlaying());
    }
}
