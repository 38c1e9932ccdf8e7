package com.huawei.vrlab;

/**
 * Holds the frame sink that the engine's runtime hands in for the safe-mode camera.
 */
public class HVRPlugin {
    public static HVRSafeModeNative mSafeModeNative;
}
