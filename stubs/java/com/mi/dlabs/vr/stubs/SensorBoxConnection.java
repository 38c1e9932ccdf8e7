package com.mi.dlabs.vr.stubs;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN: a Robolectric shadow of UsbDeviceConnection that plays the sensor box (SensorBox).
 * OUT transfers are command frames handed to the box; IN transfers return the box's next frame,
 * or -1 after the timeout. Robolectric's own shadow writes both directions to one pipe.
 */
@Implements(UsbDeviceConnection.class)
public class SensorBoxConnection {
    private final SensorBox box = SensorBox.plugged();
    private volatile boolean open = true;

    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        boolean claimed = open && box != null && box.isPlugged();
        if (claimed) {
            box.opened++;
        }
        return claimed;
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface intf) {
        return true;
    }

    @Implementation
    protected void close() {
        open = false;
        if (box != null) {
            box.connectionClosed();
        }
    }

    @Implementation
    protected String getSerial() {
        return box == null ? null : box.serialNumber;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (!open || box == null || !box.isPlugged()) {
            return -1;
        }
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            box.onCommand(buffer, length);
            return length;
        }
        byte[] frame = box.nextFrame(timeout);
        if (frame == null) {
            return -1;
        }
        int n = Math.min(length, frame.length);
        System.arraycopy(frame, 0, buffer, 0, n);
        return n;
    }

    public boolean isOpen() {
        return open;
    }
}
