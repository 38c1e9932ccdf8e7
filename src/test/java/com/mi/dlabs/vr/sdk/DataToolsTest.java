/*
 * Pins the byte-order helpers: ints and floats are written low byte first, two-byte reads take the
 * first byte as high and stay unsigned, and four-byte reads start at an offset.
 */
package com.mi.dlabs.vr.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DataToolsTest {
    @Test
    public void byteOrders() {
        // Only the low 16 bits survive: 0x51234 keeps 0x1234, low byte first.
        assertArrayEquals(new byte[] {0x34, 0x12}, DataTools.int2bytes(0x51234));
        assertEquals(0x1234, DataTools.twobyteToInt((byte) 0x12, (byte) 0x34));
        assertEquals(0xff80, DataTools.twobyteToInt((byte) 0xff, (byte) 0x80));
        // Four bytes from offset 1, least significant first: 10 20 40 80 gives 0x80402010.
        assertEquals(0x80402010, DataTools.fourbyteToInt(new byte[] {0, 0x10, 0x20, 0x40, (byte) 0x80}, 1));
        assertEquals(200, DataTools.byteToInt((byte) 200));
    }

    @Test
    public void floatsRoundTripLittleEndian() {
        byte[] bytes = DataTools.float2byte(-1.5f);
        assertArrayEquals(new byte[] {0, 0, (byte) 0xc0, (byte) 0xbf}, bytes);
        assertEquals(-1.5f, DataTools.byte2float(bytes, 0), 0f);
        assertEquals(0.0, DataTools.getInstance().getData((byte) 0x80, (byte) 0), 0);
    }
}
