/*
 * Runs one Robolectric test that acts as the host app of the VR SDK and prints each result with an
 * "[engine]" tag. It installs the stub VR service, the app SDK service, a sensor box and a
 * back-facing camera, builds a resumed activity, then calls the SDK entry points in turn. The
 * steps share state through VrCore.state(), the sensor box, the VR service stub and the main
 * looper. Order matters: the stubs are installed before any client call, and the looper is idled
 * or awaited after each step whose effect arrives through posted callbacks or broadcasts.
 */
package com.mi.dlabs.vr.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Looper;

import com.huawei.vrlab.HVRPlugin;
import com.huawei.vrlab.HVRSafeModeCamera;
import com.huawei.vrlab.SafeModeFrameSink;
import com.mi.dlabs.sdk.commerce.CommerceManager;
import com.mi.dlabs.sdk.commerce.IPaymentCallback;
import com.mi.dlabs.vr.VRService;
import com.mi.dlabs.vr.appsdk.client.AppSdkClient;
import com.mi.dlabs.vr.appsdkservice.AppSdkService;
import com.mi.dlabs.vr.appsdkservice.data.IPCOrderInfo;
import com.mi.dlabs.vr.appsdkservice.data.MiVRAccountInfo;
import com.mi.dlabs.vr.sdk.BlackActivity;
import com.mi.dlabs.vr.sdk.ControllerAdapter;
import com.mi.dlabs.vr.sdk.ControllerState;
import com.mi.dlabs.vr.sdk.NotificationReceiver;
import com.mi.dlabs.vr.sdk.RemoteControlClient;
import com.mi.dlabs.vr.sdk.SensorAPI;
import com.mi.dlabs.vr.sdk.UsbTools;
import com.mi.dlabs.vr.sdk.VrServiceClient;
import com.mi.dlabs.vr.stubs.SensorBox;
import com.mi.dlabs.vr.stubs.VrCore;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * Plays the engine's Android player: loads vrcore, installs the stand-ins, creates an activity and
 * calls the SDK's public entry points as the engine does, printing what comes back.
 * Run with: mvn -q test -Dtest=EngineHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class EngineHostExample {
    /**
     * The Robolectric application the stubs are installed into; lastMountExtra reads the
     * broadcasts sent through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static void print(String line) {
        System.out.println("[engine] " + line);
    }

    /**
     * Polls up to 1000 times, draining the main looper and sleeping 10 ms each round, so it gives
     * up after roughly 10 seconds without failing. The idle after the loop runs work queued during
     * the last round. A condition that never holds therefore shows up only in the printed values,
     * not as a test failure.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        // the host's part: the native runtime, the device's services, the sensor box, a camera
        VrCore.load();
        VRService vrService = VRService.install(app);
        AppSdkService appSdkService = AppSdkService.install(app, "com.mi.dlabs.vr.thor");
        SensorBox box = SensorBox.plugIn(app, "SN-EXAMPLE-1");
        box.setMotion(0, 0, 4096, 120, 0, -60);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera 0 as back-facing in the shadow camera list, ahead of openSafeModeCamera
        // further down.
        ShadowCamera.addCameraInfo(0, back);
        // setup() takes the activity through create, start and resume, so it is resumed for every
        // SDK call below.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        print("VR service exists: " + VrServiceClient.systemServiceExists(activity));
        VrServiceClient client = VrServiceClient.getInstance(activity);
        client.initSystemService();
        // Lets main-looper work queued by initSystemService run before the brightness calls are
        // made.
        shadowOf(Looper.getMainLooper()).idle();
        client.setVRBrightness(180);
        print("VR brightness: " + client.getVRBrightness());
        RemoteControlClient.setPairedRemoteControl(activity, "VR Controller", "C0:FF:EE:00:00:01");
        print("paired controller: " + RemoteControlClient.getPairedRemoteControlName(activity) + " "
                + RemoteControlClient.getPairedRemoteControlAddress(activity) + ", state "
                + RemoteControlClient.getRemoteControlState(activity));

        SensorAPI.initSensors(activity);
        // Waits until vrcore has counted more than 20 samples and the box reports streaming, so
        // the HMD JSON and the sample printed next come from a running stream.
        await(() -> VrCore.state().optLong("sampleCount") > 20 && box.isStreaming());
        print("HMD JSON: " + UsbTools.getInstance().getHMDJSONString());
        print("vrcore: sensor type " + VrCore.state().optInt("sensorType") + ", samples "
                + VrCore.state().optLong("sampleCount") + ", last " + VrCore.state().optJSONArray("sample"));

        // Listens for MOUNT_HANDLED_INTENT, the same action lastMountExtra later scans for, with a
        // supplier that always answers true.
        activity.registerReceiver(new BlackActivity.MountEventReceiver(activity, () -> true),
                new IntentFilter(BlackActivity.MOUNT_HANDLED_INTENT));
        // Records the current reset count, so the await below waits for a new reset after putOn
        // instead of passing on an earlier one.
        int resets = VrCore.state().optInt("resetCount");
        box.putOn();
        // the host's receiver has run once it has reset the sensor
        await(() -> VrCore.state().optInt("resetCount") > resets);
        print("headset on: mount broadcast on-head " + lastMountExtra() + ", window brightness "
                + activity.getWindow().getAttributes().screenBrightness + ", VR service told " + vrService.hmdMounted);
        box.takeOff();
        // Waits for the window brightness to reach 0. It then advances the looper clock by one
        // second so that delayed posts run before the started activity is read.
        await(() -> activity.getWindow().getAttributes().screenBrightness == 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // getNextStartedActivity returns null when nothing was started, which is why the print
        // guards against null.
        Intent overlay = shadowOf(activity).getNextStartedActivity();
        print("headset off: mount broadcast on-head " + lastMountExtra() + ", window brightness "
                + activity.getWindow().getAttributes().screenBrightness + ", started "
                + (overlay == null ? null : overlay.getComponent().getShortClassName()));

        // The battery level is set once for both packets. Each packet is pushed before its
        // getControllerState call, so each printed state follows the packet just sent.
        vrService.setRemoteControlBatteryLevel(76);
        for (byte[] packet : new byte[][] {VRService.controllerPacket(300000, 450000, 100000, 0x04, true, 0x180, 0x200),
                VRService.controllerPacket(-150000, 900000, 0, 0x18, false, 0, 0)}) {
            vrService.setRemoteControlData(packet);
            ControllerState s = ControllerAdapter.getControllerState(activity);
            print(String.format("controller: orientation (%.4f, %.4f, %.4f, %.4f), touch %s (%.3f, %.3f), buttons %s, battery %d",
                    s.orientationX, s.orientationY, s.orientationZ, s.orientationW, s.isTouching, s.touchPosX, s.touchPosY,
                    Arrays.toString(s.buttonStates), s.batteryPercentRemaining));
        }

        // The receiver is started before the call rings and stopped only after the dismiss, with
        // the looper idled after each step so the broadcasts arrive while it is registered.
        NotificationReceiver.startNotificationReceiver(activity);
        vrService.ringPhoneCall("+8613800000000", "Carol");
        shadowOf(Looper.getMainLooper()).idle();
        client.dismissPhoneCall();
        shadowOf(Looper.getMainLooper()).idle();
        print("call: " + VrCore.state().optString("callName") + " " + VrCore.state().optString("callNumber")
                + ", dismissed " + VrCore.state().optInt("dismissCount"));
        NotificationReceiver.stopNotificationReceiver(activity);

        // The account is signed in before the pay service is registered and login is called, so an
        // account exists when login runs.
        appSdkService.signIn(new MiVRAccountInfo("open-42", "session-42", "Player", "", "f"));
        CommerceManager commerce = new CommerceManager();
        commerce.registerPayService(activity, "app-42", "key-42", new IPaymentCallback() {
            public void OnLoginFinished(int errorCode, MiVRAccountInfo account) {
                print("login finished: code " + errorCode + ", openId " + (account == null ? null : account.getOpenId()));
            }

            public void OnCreateBillFinished(int errorCode, IPCOrderInfo order) {
                print("bill finished: code " + errorCode + " (unpaid), order " + order.getCpOrderId()
                        + ", amount " + order.getAmounts());
            }
        });
        // Idles the looper so that work posted by registerPayService completes before login and
        // the bill are requested.
        shadowOf(Looper.getMainLooper()).idle();
        commerce.login();
        commerce.createPaymentBill("order-42", "Golden Sword", "open-42", 600);
        print("sensors still initialised after the 3D pay screen: " + SensorAPI.isSensorsInited());

        SafeModeFrameSink sink = new SafeModeFrameSink();
        // The sink goes into the static field before the camera is created, so it is already in
        // place for every frame delivered below.
        HVRPlugin.mSafeModeNative = sink;
        HVRSafeModeCamera camera = new HVRSafeModeCamera();
        print("safe-mode camera opened: " + camera.openSafeModeCamera() + ", preview "
                + camera.getPreviewWidth() + "x" + camera.getPreviewHeight());
        // Reads the private mCamera field by reflection to reach the device object, whose shadow
        // can invoke the preview callback directly.
        java.lang.reflect.Field f = HVRSafeModeCamera.class.getDeclaredField("mCamera");
        f.setAccessible(true);
        Camera device = (Camera) f.get(camera);
        for (int luma : new int[] {60, 90}) {
            // An NV21 buffer holds a full-resolution luma plane plus half that size again for the
            // interleaved chroma; for 640x480 that is 307200 + 153600 = 460800 bytes. Only the
            // luma plane is filled, first with 60 and then with 90, so the chroma bytes stay 0.
            byte[] nv21 = new byte[camera.getPreviewWidth() * camera.getPreviewHeight() * 3 / 2];
            Arrays.fill(nv21, 0, camera.getPreviewWidth() * camera.getPreviewHeight(), (byte) luma);
            shadowOf(device).invokePreviewCallback(nv21);
        }
        // Closed before the sink fields are printed, so the printed destroyed value comes after
        // the close.
        camera.closeSafeModeCamera();
        print("sink: " + sink.width + "x" + sink.height + ", frames " + sink.frames + ", last mean luma "
                + sink.lastMeanLuma + ", destroyed " + sink.destroyed);

        // Teardown uninitialises the sensors and destroys the app SDK client; the final print
        // shows whether the box is still streaming afterwards.
        SensorAPI.uninitSensor();
        AppSdkClient.getInstance().destroy();
        print("done: sensors initialised " + SensorAPI.isSensorsInited() + ", sensor box streaming " + box.isStreaming());
    }

    /**
     * Returns the on-head extra of the last MOUNT_HANDLED_INTENT broadcast sent so far, because
     * later matches overwrite earlier ones. It returns null when no such broadcast was sent, and
     * false when a matching intent lacks the extra.
     */
    private Boolean lastMountExtra() {
        Boolean extra = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (BlackActivity.MOUNT_HANDLED_INTENT.equals(i.getAction())) {
                extra = i.getBooleanExtra(BlackActivity.INTENT_EXTRA_ONHEAD, false);
            }
        }
        return extra;
    }
}
