/*
 * Shadows Camera so a test can make the next setPreviewTexture fail with an IOException and
 * remember which camera refused. Otherwise the call does nothing.
 */
package com.huawei.vrlab;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/** Robolectric's camera, whose next preview texture can be refused with an I/O error. */
@Implements(Camera.class)
public class TextureRefusingCamera extends ShadowCamera {
    /**
     * One-shot flag: it is cleared when it fires, and it is static so a test can set it before the
     * camera exists.
     */
    static boolean refuseNext;
    /**
     * Kept so the test can check that this camera was released after the failure.
     */
    static Camera refused;
    @RealObject
    private Camera camera;

    @Implementation
    protected void setPreviewTexture(SurfaceTexture texture) throws IOException {
        if (refuseNext) {
            refuseNext = false;
            refused = camera;
            throw new IOException("preview texture refused");
        }
    }
}
