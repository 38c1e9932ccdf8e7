package com.mi.dlabs.vr.sdk;

/**
 * Passes on-head changes to the native library vrcore: 1 on the head, 0 off.
 */
public class ProximityReceiver {
    static native void nativeProximitySensor(int status);
}
