/*
 * Checks the broadcasts that VrStats sends, read back from Robolectric in the order they were
 * sent. One test checks the using-time broadcast from a resume/pause pair, then a G-menu event and
 * a headset device event, each with its extras. The other test checks that a pause with no earlier
 * resume sends nothing.
 */
package com.mi.dlabs.vr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VrStatsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<Intent> broadcasts() {
        return shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void resumeThenPauseBroadcastsUsingTimeAndEventsCarryTheirExtras() throws Exception {
        VrStats stats = new VrStats(app, VrStats.ENGINE_TYPE_UNITY);
        stats.onActivityResume();
        // Waiting 40 ms makes the reported using time at least 40. The 5000 upper bound fails for
        // a value that is not in milliseconds.
        Thread.sleep(40);
        stats.onActivityPause();

        Intent using = broadcasts().get(0);
        assertEquals(VrStats.ACTION_STATISTIC_APP_USING_TIME, using.getAction());
        assertEquals("com.mi.dlabs.vr.thor", using.getPackage());
        assertEquals(app.getPackageName(), using.getStringExtra(VrStats.EXTRA_APP_PACKAGE_NAME));
        assertEquals(VrStats.ENGINE_TYPE_UNITY, using.getStringExtra(VrStats.EXTRA_APP_ENGINE_TYPE));
        long used = using.getLongExtra(VrStats.EXTRA_APP_USING_TIME, -1);
        assertTrue(used >= 40 && used < 5000);

        stats.recordGMenuOperation(VrStats.KEY_GMENU_RECENTER);
        VrStats.recordDeviceAttachedEvent(app, "4660");
        // Broadcast 1 is the G-menu operation and broadcast 2 is the device event, in the order
        // they were recorded, after the using-time broadcast at 0.
        Intent gmenu = broadcasts().get(1);
        assertEquals(VrStats.ACTION_STATISTIC_GMENU_OPERATIONS, gmenu.getAction());
        assertEquals(VrStats.KEY_GMENU_RECENTER, gmenu.getStringExtra(VrStats.EXTRA_GMENU_OPERATION));
        Intent device = broadcasts().get(2);
        assertEquals(VrStats.ACTION_STATISTIC_HEADSET_DEVICE_ID, device.getAction());
        assertEquals("com.mi.dlabs.vr.thor", device.getPackage());
        assertEquals("4660", device.getStringExtra(VrStats.EXTRA_HEADSET_DEVICE_ID));
    }

    @Test
    public void pauseWithoutResumeSendsNothing() {
        // With no resume, there is no start time, so pausing broadcasts nothing.
        new VrStats(app, VrStats.ENGINE_TYPE_OPENGL).onActivityPause();
        assertTrue(broadcasts().isEmpty());
    }
}
