/*
 * Picks which package hosts the SDK service. It asks a content provider for a platform code, then
 * maps that code to one of two package names. getServicePackage is the public entry point, and
 * getPlatform does the query. Because getPlatform falls back to the unknown code on any failure,
 * callers always get a non-null package name.
 */
package com.mi.dlabs.vr.appsdk.constants;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mi.dlabs.vr.appsdk.debug.ClientLogger;

public class ClientConstants {
    public final static String DEFAULT_LOG_TAG = "VR_Client_Log";
    private final static String SERVICE_PACKAGE_THOR = "com.mi.dlabs.vr.thor";
    private final static String SERVICE_PACKAGE_IRONMAN = "com.mi.dlabs.vr.ironman";
    private final static int PLATFORM_THOR = 1;
    private final static int PLATFORM_IRONMAN = 2;
    private final static int PLATFORM_UNKNOWN = 0;
    public static final String SERVICE_NAME = "com.mi.dlabs.vr.appsdkservice.AppSdkService";


    /**
     * Maps the queried platform code to a package. Code 2 gives the ironman package, while 1, 0 or
     * any other value gives the thor package.
     */
    public static String getServicePackage(Context context) {
        String packageName;
        switch (getPlatform(context)) {
            case PLATFORM_THOR:
                packageName = SERVICE_PACKAGE_THOR;
                break;
            case PLATFORM_IRONMAN:
                packageName = SERVICE_PACKAGE_IRONMAN;
                break;
            case PLATFORM_UNKNOWN:
            default:
                packageName = SERVICE_PACKAGE_THOR;
                break;
        }

        return packageName;
    }

    /**
     * Reads the integer in the "value" column of the first row. A null cursor, an empty result or
     * a thrown exception all leave the result at PLATFORM_UNKNOWN.
     */
    private static int getPlatform(Context context) {
        int platform = PLATFORM_UNKNOWN;

        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://com.mi.dlabs.vr.appsdkservice.provider.state/platform");
            cursor = context.getContentResolver().query(uri, null, null, null, null);

            if (cursor != null) {
                final int columnIndex = cursor.getColumnIndex("value");
                if (cursor.moveToFirst()) {
                    platform = cursor.getInt(columnIndex);
                }
            }
        } catch (Exception e) {
            // The exception is logged and swallowed, so the caller still gets the default code.
            ClientLogger.e("query platform exception", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return platform;
    }

}
