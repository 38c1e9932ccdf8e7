package com.huawei.vrlab;

/**
 * The engine runtime's sink for safe-mode camera frames (NV21 preview data).
 */
public interface HVRSafeModeNative {
    void dataInit(int width, int height);

    void dataProcess(byte[] data, int width, int height);

    void dataDestroy();
}
