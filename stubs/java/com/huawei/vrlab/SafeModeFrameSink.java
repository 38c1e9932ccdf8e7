package com.huawei.vrlab;

/**
 * STAND-IN for the engine runtime's safe-mode frame sink (its renderer), which the engine hands
 * in through HVRPlugin.mSafeModeNative. It keeps the size from dataInit, counts the frames, keeps
 * the mean of the luminance plane of the last one (the first width x height bytes of NV21), and
 * notes dataDestroy. Nothing is drawn.
 */
public class SafeModeFrameSink implements HVRSafeModeNative {
    public volatile int width, height, frames;
    public volatile double lastMeanLuma;
    public volatile boolean destroyed;

    @Override
    public void dataInit(int width, int height) {
        this.width = width;
        this.height = height;
        destroyed = false;
    }

    @Override
    public void dataProcess(byte[] data, int width, int height) {
        int pixels = Math.min(width * height, data.length);
        long sum = 0;
        for (int i = 0; i < pixels; i++) {
            sum += data[i] & 0xff;
        }
        lastMeanLuma = pixels == 0 ? 0 : (double) sum / pixels;
        frames++;
    }

    @Override
    public void dataDestroy() {
        destroyed = true;
    }
}
