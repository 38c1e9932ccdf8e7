/*
 * Static helpers converting between bytes, 16-bit values, ints and floats, plus a lazily created
 * singleton for the two instance methods. twobyteToInt reads big-endian, while int2bytes,
 * fourbyteToInt and float2byte use little-endian order, so float2byte output read by byte2float at
 * index 0 gives back the same float.
 */
package com.mi.dlabs.vr.sdk;

/**
 * Usbtools data operations
 */
public class DataTools {
    private static DataTools instance = null;

    public static int vid = 10007, pid = 4660;

    public static final DataTools getInstance() {
        if (instance == null) {
            instance = new DataTools();
        }
        return instance;
    }

    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    public byte intToByte(int x) {
        return (byte) x;
    }

    public static byte[] int2bytes(int data) {
        byte[] ret = new byte[2];
        ret[0] = (byte) (data >> 0 & 0xff);
        ret[1] = (byte) (data >> 8 & 0xff);
        return ret;
    }

    public static int twobyteToInt(byte b1, byte b2) {
        return (byteToInt(b1) << 8) + byteToInt(b2);
    }

    public static int fourbyteToInt(byte[] b ,int index) {

        // Each step masks off sign extension from the earlier bytes before OR-ing in the next:
        // bytes 01 00 00 80 give 0x80000001.
        return ((b[index] & 0xff | b[index + 1] << 8) & 0xffff | b[index + 2] << 16) & 0xffffff | b[index + 3] << 24;
    }

    public static float byte2float(byte[] b, int index) {
        return Float.intBitsToFloat(fourbyteToInt(b, index));
    }

    public double getData(byte b1, byte b2) {
        // Maps a big-endian unsigned 16-bit value onto [-1, 1): 0x8000 gives 0, 0x0000 gives -1
        // and 0xFFFF gives about 0.99997.
        return  (twobyteToInt(b1, b2) - 32768) * 1.0 / 32768.0;
    }

    public static byte[] float2byte(float f) {
        int fbit = Float.floatToIntBits(f);

        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            b[i] = (byte) (fbit >> (24 - i * 8));
        }
        int len = b.length;
        byte[] temp = new byte[len];
        System.arraycopy(b, 0, temp, 0, len);
        for (int i = 0; i < len / 2; i++) {
            byte ba = temp[i];
            temp[i] = temp[len - i - 1];
            temp[len - i - 1] = ba;
        }
        return temp;
    }
}
