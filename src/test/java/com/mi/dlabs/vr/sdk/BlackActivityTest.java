/*
 * Drives the black overlay activity through its lifecycle and mount broadcasts. The activity sets
 * window brightness to zero and keeps the screen on. It finishes when a mount broadcast says the
 * headset is on the head, on a disconnect broadcast, or at start when the cached on-head flag is
 * already true. Brightness is restored when it is destroyed. The static launcher is checked to
 * pick the overlay class from the current process name.
 */
package com.mi.dlabs.vr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.WindowManager;

import com.mi.dlabs.vr.TestSupport;
import com.mi.dlabs.vr.stubs.VrCore;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BlackActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        VrCore.load();
        // The cached on-head flag is static and may be left set by other tests; clearing it stops
        // a new activity from finishing as soon as it starts.
        TestSupport.setStatic(UsbTools.class, "onHead", null);
    }

    /**
     * Sends the intent, then runs the main looper so registered receivers have handled it before
     * the caller asserts.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dimsKeepsScreenOnFinishesOnHeadAndRestoresBrightness() {
        ActivityController<BlackActivity> controller = Robolectric.buildActivity(BlackActivity.class).setup();
        BlackActivity activity = controller.get();
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        assertEquals(0f, params.screenBrightness, 0f);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        broadcast(new Intent(BlackActivity.MOUNT_HANDLED_INTENT).putExtra(BlackActivity.INTENT_EXTRA_ONHEAD, false));
        assertFalse(activity.isFinishing());
        broadcast(new Intent(BlackActivity.MOUNT_HANDLED_INTENT).putExtra(BlackActivity.INTENT_EXTRA_ONHEAD, true));
        assertTrue(activity.isFinishing());

        controller.pause().stop().destroy();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
                activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void finishesOnDisconnectAndOnResumeWhenOnHead() {
        BlackActivity activity = Robolectric.buildActivity(BlackActivity.class).setup().get();
        broadcast(new Intent(DockReceiver.HMD_DISCONNECT));
        assertTrue(activity.isFinishing());

        // With the flag forced true, setup alone is expected to leave the new activity finishing.
        TestSupport.setStatic(UsbTools.class, "onHead", true);
        assertTrue(Robolectric.buildActivity(BlackActivity.class).setup().get().isFinishing());
    }

    private String startedIn(String processName) {
        // Fakes the process list with one entry for this pid under the given name, which the
        // launcher reads to choose the overlay class.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(processName, Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
        BlackActivity.startActivity(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        // NEW_TASK is required because the launch comes from the application context rather than
        // an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return started.getComponent().getClassName();
    }

    @Test
    public void startActivityPicksTheGMenuOverlayInAGMenuProcess() {
        assertEquals(GMenuBlackActivity.class.getName(), startedIn("com.mi.dlabs.vr:gmenu"));
        assertEquals(BlackActivity.class.getName(), startedIn("com.mi.dlabs.vr"));
    }
}
