/*
 * Wraps android.util.Log with a tag and a minimum level held in static fields shared by the whole
 * process. Each v/d/i/w/e method logs only when the stored level is at or below its own level.
 * setLogLevel and setTag change those fields for every later call.
 */
package com.mi.dlabs.vr.appsdk.debug;

import android.text.TextUtils;
import android.util.Log;

import com.mi.dlabs.vr.appsdk.constants.ClientConstants;

public class ClientLogger {

    /**
     * The level constants use the same values as Log.VERBOSE through Log.ERROR.
     */
    public static final int VERBOSE = 2;

    public static final int DEBUG = 3;

    public static final int INFO = 4;

    public static final int WARN = 5;

    public static final int ERROR = 6;

    /**
     * Starts at VERBOSE, so every message passes until setLogLevel raises it. For example, after
     * setLogLevel(WARN) only w and e calls reach Log.
     */
    private static int sLogLevel = VERBOSE;
    private static String sTag = ClientConstants.DEFAULT_LOG_TAG;

    public static void setLogLevel(int logLevel) {
        // Values outside 2..6 are ignored and the current level stays.
        if (logLevel >= VERBOSE && logLevel <= ERROR) {
            sLogLevel = logLevel;
        }
    }

    public static void setTag(String tag) {
        // A null or empty tag resets the tag to DEFAULT_LOG_TAG rather than clearing it.
        if (!TextUtils.isEmpty(tag)) {
            sTag = tag;
        } else {
            sTag = ClientConstants.DEFAULT_LOG_TAG;
        }
    }

    public static void v(String debug) {
        if (sLogLevel <= VERBOSE) {
            Log.v(sTag, debug);
        }
    }

    public static void v(String debug, Throwable e) {
        if (sLogLevel <= VERBOSE) {
            Log.v(sTag, debug, e);
        }
    }

    public static void d(String debug) {
        if (sLogLevel <= DEBUG) {
            Log.d(sTag, debug);
        }
    }

    public static void d(String debug, Throwable e) {
        if (sLogLevel <= DEBUG) {
            Log.d(sTag, debug, e);
        }
    }

    public static void i(String info) {
        if (sLogLevel <= INFO) {
            Log.i(sTag, info);
        }
    }

    public static void i(String info, Throwable e) {
        if (sLogLevel <= INFO) {
            Log.i(sTag, info, e);
        }
    }

    public static void w(String warning) {
        if (sLogLevel <= WARN) {
            Log.w(sTag, warning);
        }
    }

    public static void w(String warning, Throwable e) {
        if (sLogLevel <= WARN) {
            Log.w(sTag, warning, e);
        }
    }

    public static void e(String error) {
        // sLogLevel can never exceed ERROR, so error messages are always written.
        if (sLogLevel <= ERROR) {
            Log.e(sTag, error);
        }
    }

    public static void e(String error, Throwable e) {
        if (sLogLevel <= ERROR) {
            Log.e(sTag, error, e);
        }
    }

}
