package com.mi.dlabs.vr.sdk;

/**
 * A rotation quaternion; new Orientation() is the identity.
 */
public class Orientation {
    public float x, y, z, w;

    public Orientation() {
        this(0, 0, 0, 1);
    }

    public Orientation(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /**
     * Sets this to this × q (Hamilton product).
     */
    public void multiply(Orientation q) {
        float nw = w * q.w - x * q.x - y * q.y - z * q.z;
        float nx = w * q.x + x * q.w + y * q.z - z * q.y;
        float ny = w * q.y - x * q.z + y * q.w + z * q.x;
        float nz = w * q.z + x * q.y - y * q.x + z * q.w;
        x = nx;
        y = ny;
        z = nz;
        w = nw;
    }
}
