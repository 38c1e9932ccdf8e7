package com.mi.dlabs.vr.stubs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN helper: reads back the state that the vrcore stand-in (stubs/vrcore/vrcore.c) keeps.
 * Loading this class loads vrcore, as the engine does before it starts the SDK.
 */
public final class VrCore {
    static {
        System.loadLibrary("vrcore");
    }

    private VrCore() {
    }

    /** Loads vrcore (the class's static initializer). */
    public static void load() {
    }

    private static native String nativeState();

    public static JSONObject state() {
        try {
            return new JSONObject(nativeState());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
