/*
 * Checks that the receiver, once started on an activity, passes notifications and phone calls from
 * the VR service on to VrCore, whose counters and last values are read back as JSON. Notifications
 * are shown only for an accepted package and carry the app icon as a bitmap. Calls need the sender
 * permission and set sIsCalling. A call can be shown again by refreshCallingStatus until it is
 * dismissed, and unknown callers fall back to fixed strings. After stopNotificationReceiver
 * nothing more arrives. Counters are compared with their value at the start of each test, not with
 * zero.
 */
package com.mi.dlabs.vr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;

import com.mi.dlabs.vr.TestSupport;
import com.mi.dlabs.vr.VRService;
import com.mi.dlabs.vr.stubs.VrCore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private VRService service;

    @Before
    public void setUp() {
        VrCore.load();
        // Registration and the current call live in static fields, so they are cleared with the
        // cached client before each test starts the receiver again.
        TestSupport.setStatic(VrServiceClient.class, "instance", null);
        TestSupport.setStatic(NotificationReceiver.class, "registered", false);
        TestSupport.setStatic(NotificationReceiver.class, "currentCall", null);
        NotificationReceiver.sIsCalling = false;
        service = VRService.install(app);
        VrServiceClient.getInstance(app).initSystemService();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationReceiver.startNotificationReceiver(activity);
        // Lets the receiver registration and service binding finish on the main looper before the
        // first post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads one integer counter or value from the VrCore state JSON by name.
     */
    private static int count(String name) throws Exception {
        return VrCore.state().getInt(name);
    }

    /**
     * Wraps a plain notification with the given title, text and time in a status bar notification
     * for this app's own uid. It then posts it through the service and idles, so the receiver has
     * handled it on return.
     */
    private void post(String packageName, String title, String text, long when) {
        Notification notification = new Notification.Builder(app, "messages")
                .setContentTitle(title).setContentText(text).setWhen(when).build();
        service.postNotification(new StatusBarNotification(packageName, packageName, 1, null, Process.myUid(), 0, 0,
                notification, UserHandle.getUserHandleForUid(Process.myUid()), when));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationsFromAcceptedPackagesAreShownWithTheAppIcon() throws Exception {
        // A 24x24 bitmap icon, so the width passed on with the notification can be checked as 24.
        shadowOf(app.getPackageManager()).setApplicationIcon("com.tencent.mm",
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888)));
        int shown = count("notificationCount");
        post("com.tencent.mm", "Alice", "See you in VR", 1234567L);
        JSONObject state = VrCore.state();
        assertEquals(shown + 1, state.getInt("notificationCount"));
        assertEquals("Alice", state.getString("title"));
        assertEquals("See you in VR", state.getString("text"));
        assertEquals(24, state.getInt("iconWidth"));
        assertEquals(1234567L, state.getLong("notificationWhen"));

        // A package outside the accepted set must leave the counter where it was.
        post("com.example.other", "Bob", "not shown", 1L);
        assertEquals(shown + 1, count("notificationCount"));
    }

    @Test
    public void anAdaptiveAppIconIsDrawnIntoABitmap() throws Exception {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.BLUE);
        background.setSize(108, 108);
        // An adaptive icon has no bitmap of its own; the receiver has to draw it at its intrinsic
        // size for the width check below.
        AdaptiveIconDrawable icon = new AdaptiveIconDrawable(background, null);
        shadowOf(app.getPackageManager()).setApplicationIcon("com.tencent.mm", icon);
        int shown = count("notificationCount");
        post("com.tencent.mm", "Alice", "adaptive", 1L);
        assertEquals(shown + 1, count("notificationCount"));
        // A width above 1 makes the equality below meaningful, showing the icon was drawn at its
        // own size.
        assertTrue(icon.getIntrinsicWidth() > 1);
        assertEquals(icon.getIntrinsicWidth(), count("iconWidth"));
    }

    @Test
    public void broadcastsFromASenderWithoutThePermissionAreIgnored() throws Exception {
        // Without the sender permission the call broadcast must be ignored entirely: no call
        // reaches VrCore and the calling flag stays false.
        shadowOf(app).denyPermissions(NotificationReceiver.SENDER_PERMISSION);
        int calls = count("callCount");
        service.ringPhoneCall("123", "Mallory");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(calls, count("callCount"));
        assertFalse(NotificationReceiver.sIsCalling);
    }

    @Test
    public void incomingCallIsShownRefreshedAndDismissed() throws Exception {
        int calls = count("callCount");
        service.ringPhoneCall("+8613800000000", "Carol");
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject state = VrCore.state();
        assertEquals(calls + 1, state.getInt("callCount"));
        assertEquals("+8613800000000", state.getString("callNumber"));
        assertEquals("Carol", state.getString("callName"));
        // The avatar passed with the call is expected to be 48 pixels wide.
        assertEquals(48, state.getInt("callAvatarWidth"));
        assertTrue(NotificationReceiver.sIsCalling);
        // While a call is active, a refresh shows it again and bumps the call counter.
        NotificationReceiver.refreshCallingStatus();
        assertEquals(calls + 2, count("callCount"));

        int dismissed = count("dismissCount");
        VrServiceClient.getInstance(app).dismissPhoneCall();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dismissed + 1, count("dismissCount"));
        // After the dismissal a refresh no longer shows the call, so the counter stays at calls +
        // 2.
        NotificationReceiver.refreshCallingStatus();
        assertEquals(calls + 2, count("callCount"));
    }

    @Test
    public void unknownCallerAndNumberUseTheirStrings() throws Exception {
        // A caller name equal to the number counts as no name, giving the unknown-contact string.
        service.ringPhoneCall("10086", "10086");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unknown contact", VrCore.state().getString("callName"));
        // A null number and a null name each fall back to their own unknown string.
        service.ringPhoneCall(null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unknown number", VrCore.state().getString("callNumber"));
        assertEquals("Unknown contact", VrCore.state().getString("callName"));
    }

    @Test
    public void nothingArrivesAfterStop() throws Exception {
        // After stopping, the ring below must not reach VrCore.
        NotificationReceiver.stopNotificationReceiver(activity);
        int calls = count("callCount");
        service.ringPhoneCall("123", "Dave");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(calls, count("callCount"));
    }
}
