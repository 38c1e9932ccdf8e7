package com.mi.dlabs.vr.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * STAND-IN for the head-mounted sensor box (USB VID 10007, PID 0x1234), played behind
 * Robolectric's UsbManager through the SensorBoxConnection shadow. It answers the command frames
 * (0xaa 0x55 len cmd sub ... 0x33 0xcc) with reply frames (cmd at 4, sub at 5, return code at 6,
 * payload from 7, little-endian floats): its calibration for f4/04 and f4/05, its optics for f4/51
 * and f4/52, an acknowledgement otherwise. After f2/01 it streams IMU frames f0/00 every
 * PERIOD_MS from the motion set by setMotion, until f2/02 or until the host lets go of it.
 * putOn/takeOff queue proximity frames f0/01. plugIn/unplug act as the host's USB stack.
 */
public class SensorBox {
    public static final int VID = 10007, PID = 0x1234;
    public static final int PERIOD_MS = 5;

    // this box's own calibration and optics
    public final float[] accOffsets = {0.015f, -0.025f, 0.04f};
    public final float[] accCrossMatrix = {1.01f, 0.002f, -0.003f, 0.001f, 0.99f, 0.004f, -0.002f, 0.003f, 1.02f};
    public final float[] gyroOffsets = {0.0012f, -0.0021f, 0.0033f};
    public final float[] optics1 = {0.041f, 0.063f, 45f, 45f, 45f, 45f, 45f, 45f, 45f, 45f, 0f, 0.012f};
    public final float[] optics2 = {0.21f, 0.05f, 0.01f, 0.22f, 0.051f, 0.011f, 0.23f, 0.052f, 0.012f};
    public final String serialNumber;
    public final UsbDevice device;

    private static volatile SensorBox plugged;
    private final BlockingQueue<byte[]> toHost = new LinkedBlockingQueue<>();
    private volatile boolean streaming;
    private volatile int[] motion = new int[6];
    private volatile int timestamp;
    /** Connections the host opened and closed, and IMU frames sent. */
    public volatile int opened, closed, framesSent;

    private SensorBox(String serialNumber) {
        this.serialNumber = serialNumber;
        UsbInterface intf = new UsbInterface(0, 0, "sensors", UsbConstants.USB_CLASS_HID, 0, 0);
        intf.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1)});
        UsbConfiguration configuration = new UsbConfiguration(1, "default", 0x80, 50);
        configuration.setInterfaces(new Parcelable[] {intf});
        device = new UsbDevice.Builder("/dev/bus/usb/001/002", VID, PID, 0, 0, 0, "VR", "Sensor box", "1.0",
                new UsbConfiguration[] {configuration}, serialNumber, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serialNumber;
                    }
                });
    }

    public static SensorBox plugged() {
        return plugged;
    }

    public boolean isPlugged() {
        return plugged == this;
    }

    /** Plugs a box in: the UsbManager lists it, the mount sound can be played, attach is broadcast. */
    public static SensorBox plugIn(Application app, String serialNumber) {
        SensorBox box = new SensorBox(serialNumber);
        box.attach(app);
        return box;
    }

    /** Plugs this box in again. */
    public void attach(Application app) {
        plugged = this;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    public void unplug(Application app) {
        plugged = null;
        streaming = false;
        toHost.clear();
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).removeUsbDevice(device);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    /** Raw counts: acc x, y, z (4096 = 1 g) and gyro x, y, z (1 = 0.06103515625 °/s), signed 16 bit. */
    public void setMotion(int ax, int ay, int az, int gx, int gy, int gz) {
        motion = new int[] {ax, ay, az, gx, gy, gz};
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void putOn() {
        proximity(1023);
    }

    public void takeOff() {
        proximity(0);
    }

    private void proximity(int value) {
        byte[] frame = reply(0xf0, 0x01, 0);
        frame[11] = (byte) value;
        frame[12] = (byte) (value >> 8);
        toHost.add(frame);
    }

    void connectionClosed() {
        closed++;
        streaming = false;
    }

    byte[] nextFrame(int timeoutMs) {
        try {
            return toHost.poll(timeoutMs <= 0 ? Long.MAX_VALUE : timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return null;
        }
    }

    void onCommand(byte[] frame, int length) {
        if (length < 7 || (frame[0] & 0xff) != 0xaa || (frame[1] & 0xff) != 0x55) {
            return;
        }
        int cmd = frame[3] & 0xff;
        int sub = frame[4] & 0xff;
        byte[] reply = reply(cmd, sub, 0);
        if (cmd == 0xf4 && sub == 0x04) {
            putFloats(reply, accOffsets, accCrossMatrix);
        } else if (cmd == 0xf4 && sub == 0x05) {
            putFloats(reply, gyroOffsets);
        } else if (cmd == 0xf4 && sub == 0x51) {
            putFloats(reply, optics1);
        } else if (cmd == 0xf4 && sub == 0x52) {
            putFloats(reply, optics2);
        } else if (cmd == 0xf3 && sub == 0x02) {
            reply[7] = frame[5];
        } else if (cmd == 0xf2 && sub == 0x02) {
            streaming = false;
        }
        toHost.add(reply);
        if (cmd == 0xf2 && sub == 0x01 && !streaming) {
            streaming = true;
            new Thread(this::stream, "sensor-box-imu").start();
        }
    }

    private void stream() {
        while (streaming && isPlugged()) {
            int[] m = motion;
            byte[] frame = reply(0xf0, 0x00, 0);
            for (int i = 0; i < 6; i++) {
                frame[7 + 2 * i] = (byte) m[i];
                frame[8 + 2 * i] = (byte) (m[i] >> 8);
            }
            frame[25] = (byte) (framesSent & 1);
            timestamp += PERIOD_MS * 1000;
            for (int i = 0; i < 4; i++) {
                frame[29 + i] = (byte) (timestamp >> (8 * i));
            }
            // a host that stops reading gets no backlog
            if (toHost.size() < 64) {
                toHost.add(frame);
                framesSent++;
            }
            try {
                Thread.sleep(PERIOD_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static byte[] reply(int cmd, int sub, int returnCode) {
        byte[] frame = new byte[64];
        frame[0] = (byte) 0xaa;
        frame[1] = (byte) 0x55;
        frame[2] = 64;
        frame[4] = (byte) cmd;
        frame[5] = (byte) sub;
        frame[6] = (byte) returnCode;
        frame[62] = 0x33;
        frame[63] = (byte) 0xcc;
        return frame;
    }

    private static void putFloats(byte[] frame, float[]... groups) {
        int at = 7;
        for (float[] values : groups) {
            for (float v : values) {
                int bits = Float.floatToIntBits(v);
                for (int i = 0; i < 4; i++) {
                    frame[at++] = (byte) (bits >> (8 * i));
                }
            }
        }
    }
}
