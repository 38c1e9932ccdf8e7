/*
 * Tests HVRSafeModeCamera under Robolectric's camera shadows, with a SafeModeFrameSink installed
 * as HVRPlugin.mSafeModeNative to receive frames. Each test first registers fake cameras with
 * addCamera, optionally sets the preview sizes, then calls openSafeModeCamera. Frames are pushed
 * through the opened camera's preview callback. That camera is read from the private mCamera
 * field.
 */
package com.huawei.vrlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class HVRSafeModeCameraTest {
    private final SafeModeFrameSink sink = new SafeModeFrameSink();
    private final HVRSafeModeCamera safeMode = new HVRSafeModeCamera();

    @Before
    public void setUp() {
        // HVRPlugin.mSafeModeNative is static, so each test installs its own sink here and
        // tearDown clears it; otherwise one test's sink would receive another test's frames.
        HVRPlugin.mSafeModeNative = sink;
    }

    @After
    public void tearDown() {
        HVRPlugin.mSafeModeNative = null;
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** The device's camera 1 offers these preview sizes. */
    private static void previewSizes(int... widthHeight) {
        // Opens camera 1 just to set its parameters, so it only works after a camera with id 1 has
        // been added. It is released again so the code under test can open it itself.
        Camera camera = Camera.open(1);
        Camera.Parameters params = camera.getParameters();
        // Empties the supported list first, so only the sizes passed in are offered.
        shadowOf(params).initSupportedPreviewSizes();
        for (int i = 0; i < widthHeight.length; i += 2) {
            shadowOf(params).addSupportedPreviewSize(widthHeight[i], widthHeight[i + 1]);
        }
        camera.setParameters(params);
        camera.release();
    }

    private Camera openedCamera() throws Exception {
        // There is no getter for the opened camera, so reflection reads mCamera; it is null when
        // nothing was opened.
        Field f = HVRSafeModeCamera.class.getDeclaredField("mCamera");
        f.setAccessible(true);
        return (Camera) f.get(safeMode);
    }

    /**
     * Builds an NV21 frame of width*height luma bytes followed by half as many chroma bytes, with
     * only the luma filled. For 576x496 that is 285696 luma bytes in 428544 total. A luma of 200
     * keeps its low eight bits through the byte cast.
     */
    private static byte[] frame(int width, int height, int luma) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, 0, width * height, (byte) luma);
        return nv21;
    }

    @Test
    public void opensTheBackCameraAtTheNearestSizeAndFeedsTheSinkUntilClosed() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK);
        // 704x464 and 576x496 are both 80 from 640x480: the later one wins
        previewSizes(320, 240, 704, 464, 1280, 720, 576, 496);

        assertTrue(safeMode.openSafeModeCamera());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(576, safeMode.getPreviewWidth());
        assertEquals(496, safeMode.getPreviewHeight());
        assertEquals(576, sink.width);
        assertEquals(496, sink.height);
        // Opening alone does not make data ready; only a delivered frame does.
        assertFalse(safeMode.isCameraDataReady());

        Camera camera = openedCamera();
        assertEquals(576, camera.getParameters().getPreviewSize().width);
        shadowOf(camera).invokePreviewCallback(frame(576, 496, 100));
        shadowOf(camera).invokePreviewCallback(frame(576, 496, 200));
        assertTrue(safeMode.isCameraDataReady());
        assertEquals(2, sink.frames);
        // Two frames reached the sink, and the mean it recorded is that of the second, all-200
        // frame.
        assertEquals(200.0, sink.lastMeanLuma, 0);

        safeMode.closeSafeModeCamera();
        assertFalse(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(sink.destroyed);
        assertFalse(safeMode.isCameraDataReady());
        // A callback fired after closing must not reach the sink, so the frame count stays 2.
        shadowOf(camera).invokePreviewCallback(frame(576, 496, 50));
        assertEquals(2, sink.frames);
    }

    @Test
    public void withoutABackCameraNothingIsOpened() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // openSafeModeCamera reports success even when no camera faces back, but opens nothing and
        // never sizes the sink.
        assertTrue(safeMode.openSafeModeCamera());
        assertNull(openedCamera());
        assertEquals(0, sink.width);
    }

    @Test
    public void aCameraThatRefusesThePreviewTextureIsReleased() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        // The shadow throws once on setPreviewTexture. Opening still returns true, and the refused
        // camera must have been released.
        TextureRefusingCamera.refuseNext = true;
        assertTrue(safeMode.openSafeModeCamera());
        assertTrue(shadowOf(TextureRefusingCamera.refused).isReleased());
    }

    @Test
    public void framesWhileTheSinkIsUnsetLeaveTheDataNotReady() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        // With no sink installed, a delivered frame does not mark the data ready. With no sizes
        // added, the preview width is expected to be 640.
        HVRPlugin.mSafeModeNative = null;
        assertTrue(safeMode.openSafeModeCamera());
        assertEquals(640, safeMode.getPreviewWidth());
        shadowOf(openedCamera()).invokePreviewCallback(frame(640, 480, 10));
        assertFalse(safeMode.isCameraDataReady());
        assertEquals(0, sink.frames);
    }
}
