/*
 * Receives broadcasts from the VR system service about new notifications and phone calls and
 * forwards them to native code. startNotificationReceiver registers one static instance for three
 * actions, and only senders holding SENDER_PERMISSION can reach it; stopNotificationReceiver
 * unregisters it, and the registered flag makes repeated start or stop calls do nothing. onReceive
 * dispatches on the action. Notifications from listed packages have their title, text, app icon
 * bitmap and post time passed to nativeShowNotification. Call broadcasts set sIsCalling and keep
 * the caller in currentCall, so refreshCallingStatus can replay it to native code until a
 * dismissal clears both.
 */
package com.mi.dlabs.vr.sdk;

import android.app.Activity;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.service.notification.StatusBarNotification;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver
{
    /** Held by the VR system service; broadcasts from senders without it are not delivered. */
    public static final String SENDER_PERMISSION = "com.mi.dlabs.vr.permission.VR_SERVICE";
    /**
     * True between a start and a stop; without it a second start would register a new receiver and
     * drop the reference needed to unregister the first.
     */
    private static boolean registered = false;
    private static NotificationReceiver receiver = null;
    /**
     * True from ACTION_NEW_PHONE_CALL until ACTION_PHONE_CALL_DISMISSED, whether or not the native
     * call succeeded.
     */
    public static boolean sIsCalling = false;

    /**
     * Snapshot of the latest incoming call, kept so refreshCallingStatus can resend it to native
     * code.
     */
    private class PhoneCallInfo
    {
        public String phoneNumber;
        public String displayName;
        public Bitmap avatar;
    }
    /**
     * Null whenever no call is in progress, which makes refreshCallingStatus do nothing.
     */
    private static PhoneCallInfo currentCall = null;

    /**
     * The receiver is registered on the given activity with no handler, so onReceive runs on that
     * process's main thread.
     */
    public static void startNotificationReceiver(Activity act)
    {
        if (!registered)
        {
            receiver = new NotificationReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mi.dlabs.vr.ACTION_NEW_NOTIFICATION");
            filter.addAction("com.mi.dlabs.vr.ACTION_NEW_PHONE_CALL");
            filter.addAction("com.mi.dlabs.vr.ACTION_PHONE_CALL_DISMISSED");
            
            act.registerReceiver(receiver, filter, SENDER_PERMISSION, null);

            registered = true;
        }
    }
    /**
     * Pass the same activity used to start, since the receiver was registered on that context.
     */
    public static void stopNotificationReceiver(Activity act)
    {
        if (registered)
        {
            act.unregisterReceiver(receiver);
            receiver = null;
            registered = false;
        }
    } 

    /**
     * Exact, case-sensitive match against four fixed package names; for example "com.android.mms"
     * passes and "com.android.MMS" does not, and a null name fails because equals(null) is false.
     */
    public boolean IsValidNotification(String packageName)
    {
        String[] validNotificationPackage = new String[] { "com.tencent.mobileqq", "com.tencent.mm", "com.xiaomi.channel", "com.android.mms" };

        for (int i = 0; i < validNotificationPackage.length; i++)
        {
           if(validNotificationPackage[i].equals(packageName))
           {
               return true;
           }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mi.dlabs.vr.ACTION_NEW_NOTIFICATION".equals(action))
        {
            StatusBarNotification notification = intent.getParcelableExtra("com.mi.dlabs.vr.EXTRA_NOTIFICATION");
            Log.v("VrLib", "New Notification arrived, package=" + notification.getPackageName() + ", title=" + notification.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE, "").toString() + ", text is " + notification.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT, "").toString());
            
            if ( IsValidNotification(notification.getPackageName()) )
            {
                try {
                PackageManager pm = context.getPackageManager();
                Drawable appIconDrawable = pm.getApplicationIcon(notification.getPackageName());
                Bitmap appIconBitmap;
                // A BitmapDrawable's bitmap is used as is; other drawables are drawn into a new
                // bitmap, with each intrinsic size raised to at least 1, because createBitmap
                // rejects sizes below 1 (an unsized drawable reports -1).
                if (appIconDrawable instanceof BitmapDrawable) {
                    appIconBitmap = ((BitmapDrawable)appIconDrawable).getBitmap();
                } else {
                    // adaptive and vector icons are drawn into a bitmap of their own size
                    appIconBitmap = Bitmap.createBitmap(Math.max(1, appIconDrawable.getIntrinsicWidth()), Math.max(1, appIconDrawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
                    // Bounds must cover the bitmap, since draw only paints inside the drawable's
                    // bounds.
                    appIconDrawable.setBounds(0, 0, appIconBitmap.getWidth(), appIconBitmap.getHeight());
                    appIconDrawable.draw(new Canvas(appIconBitmap));
                }
                // Missing title or text becomes an empty string; when is the notification's own
                // timestamp.
                nativeShowNotification(notification.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE, "").toString(), notification.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT, "").toString(), appIconBitmap, notification.getNotification().when);
                } catch (PackageManager.NameNotFoundException e) {
                    // The package may be gone by the time the icon is looked up; the notification
                    // is then logged and dropped.
                    Log.e("NotificationReceiver", e.toString());
                }
            }
        }
        else if ("com.mi.dlabs.vr.ACTION_NEW_PHONE_CALL".equals(action))
        {
            sIsCalling = true;
            String phoneNumber = intent.getStringExtra("com.mi.dlabs.vr.EXTRA_PHONE_NUMBER");
            String displayName = intent.getStringExtra("com.mi.dlabs.vr.EXTRA_DISPLAY_NAME");
            // A display name equal to the number means no contact name was resolved, so
            // "12345"/"12345" shows as the unknown-contact string.
            if (displayName == null || displayName.equals(phoneNumber))
            {
                displayName = context.getResources().getString(R.string.unknown_contact);
            }
            // Checked after the name, so a null number with a null name gives both fallback
            // strings.
            if (phoneNumber == null) 
            {
                phoneNumber = context.getResources().getString(R.string.unknown_phone_number);
            }

            Bitmap avatar = null;
            try
            {
                Log.v("VrLib", "incoming phone call, num=" + phoneNumber + " display name=" + displayName);
                // If the phone resource is missing, native code is not told, yet the call is still
                // recorded below with a null avatar.
                Drawable avatarDrawable = context.getResources().getDrawable(R.raw.phone, null);
                avatar = ((BitmapDrawable)avatarDrawable).getBitmap();
                nativeNewPhoneCall(phoneNumber, displayName, avatar);
            } catch (Resources.NotFoundException e) {
                Log.e("NotificationReceiver", e.toString());
            }

            currentCall = new PhoneCallInfo();
            currentCall.displayName = displayName;
            currentCall.phoneNumber = phoneNumber;
            currentCall.avatar = avatar;
        } 
        else if ("com.mi.dlabs.vr.ACTION_PHONE_CALL_DISMISSED".equals(action))
        {
            sIsCalling = false;
            currentCall = null;
            nativePhoneCallDismissed();
        }
    } 

    /**
     * Resends the stored call, for example after native state has been rebuilt; does nothing when
     * no call is active.
     */
    public static void refreshCallingStatus()
    {
        if (currentCall != null)
        {
            nativeNewPhoneCall(currentCall.phoneNumber, currentCall.displayName, currentCall.avatar);
        }
    }
 
    private static native void nativeNewPhoneCall(String phoneNumber, String displayname, Bitmap avatar);
    private static native void nativePhoneCallDismissed();
    private static native void nativeShowNotification(String title, String msg, Bitmap appIcon, long when); 
}
