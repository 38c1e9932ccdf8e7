/*
 * Opens the first back-facing camera and streams its preview into a native processor held in
 * HVRPlugin.mSafeModeNative. openSafeModeCamera creates an off-screen SurfaceTexture, then finds,
 * opens and configures the camera near 640x480 and calls dataInit with the chosen size. Each
 * preview frame then goes to dataProcess. closeSafeModeCamera undoes this in reverse order: it
 * stops the frame flag, releases the camera, calls dataDestroy and frees the texture. Open and
 * close are synchronized on the instance, but the status getters are not.
 */
package com.huawei.vrlab;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.util.List;

public class HVRSafeModeCamera implements Camera.PreviewCallback {
    private static final String TAG = "SafeModeCamera";
    /**
     * Texture name handed to the SurfaceTexture constructor; the preview goes to this off-screen
     * texture, so no view is needed.
     */
    private static final int SURFACE_TEXTURE_ID = 1234;
    private Camera mCamera;
    private boolean cameraOpenFlag;
    private int cameraIdx;
    private int mPreviewWidth;
    private int mPreviewHeight;

    /**
     * Set by the first frame that reaches the native processor and cleared on close; polled
     * through isCameraDataReady.
     */
    private boolean isPreviewDataReady;
    private Thread mOpenCameraThread;
    /**
     * True only while an open attempt is running; getOpeningCameraStatus is not synchronized, so
     * other threads can read it while open holds the lock.
     */
    private boolean mOpeningCameraStatus;
    private SurfaceTexture surfacetexture;
    public HVRSafeModeCamera(){
        cameraOpenFlag = false;
        cameraIdx = -1;
        mPreviewWidth = 0;
        mPreviewHeight = 0;
        isPreviewDataReady = false;
        mOpenCameraThread = null;
        mOpeningCameraStatus = false;
        surfacetexture = null;
    }

    /**
     * Returns false only when the texture cannot be created. If no back camera exists or
     * connecting fails, it still returns true with cameraOpenFlag false, and dataInit is not
     * called. A second call while the camera is open does nothing and returns true.
     */
    public synchronized boolean openSafeModeCamera(){
        if(cameraOpenFlag != true) {
            try {
                surfacetexture = new SurfaceTexture(SURFACE_TEXTURE_ID);
            }catch(Surface.OutOfResourcesException e){
                Log.e(TAG, "Failed to create SurfaceTexture");
                e.printStackTrace();
                return false;
            }
            mOpeningCameraStatus = true;
            if (initCamera() == true) {
                if (connectCamera() == true) {
                    cameraOpenFlag = true;
                    if (HVRPlugin.mSafeModeNative != null)
                        HVRPlugin.mSafeModeNative.dataInit(mPreviewWidth, mPreviewHeight);
                }
            }
            // the attempt is over, opened or not
            mOpeningCameraStatus = false;
        }
        return true;
    }

    public synchronized void closeSafeModeCamera(){
        if(cameraOpenFlag == true) {
            isPreviewDataReady = false;
            disconnectCamera();
            if (HVRPlugin.mSafeModeNative != null)
                HVRPlugin.mSafeModeNative.dataDestroy();
            cameraOpenFlag = false;
        }
        // The texture is released even when the camera never opened, which covers an open attempt
        // whose connect step failed.
        if (surfacetexture != null) {
            surfacetexture.release();
        }
        surfacetexture = null;
    }

    public boolean getOpeningCameraStatus(){
        return mOpeningCameraStatus;
    }
    private boolean initCamera() {
        boolean success = true;
        cameraIdx = findBackCamera();
        if (cameraIdx == -1) {
            Log.e(TAG, "initCamera failed");
            success = false;
        }
        return success;
    }

    /**
     * Returns the index of the first back-facing camera, or -1 when there are no cameras or none
     * faces back.
     */
    private int findBackCamera() {
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    private boolean connectCamera(){
        boolean success = true;

        try{
            // Any RuntimeException from opening the camera or setting the callback returns false
            // before the preview size is set.
            mCamera = Camera.open(cameraIdx);
            mCamera.setPreviewCallback(this);
            mCamera.setPreviewTexture(surfacetexture);
        }catch(RuntimeException e){
            Log.e(TAG, "Failed to open camera");
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            Log.e(TAG, "Failed to setPreviewTexture");
            e.printStackTrace();
            // the camera is open but unusable: release it, as close will not see it
            mCamera.release();
            mCamera = null;
            return false;
        }

        Camera.Parameters params = mCamera.getParameters(); //donot NULL check

        int targetW = 640;
        int targetH = 480;
        // only sizes within this distance of the target replace the 640x480 default
        int minDiff = 12000;
        int validW = 640;
        int validH = 480;
        int sizeNums = params.getSupportedPreviewSizes().size();

        for (int i = 0; i < sizeNums; i++) {
            Camera.Size previewSize = params.getSupportedPreviewSizes().get(i);

            // Distance is the sum of the width and height gaps. With sizes 1280x720, 640x360 and
            // 800x600 the diffs are 880, 120 and 280, so 640x360 is kept. Because the test is <=,
            // a tie goes to the later size, and an empty list keeps 640x480.
            int diff = Math.abs(previewSize.width - targetW) + Math.abs(previewSize.height - targetH);
            if (diff <= minDiff) {
                validW = previewSize.width;
                validH = previewSize.height;
                minDiff = diff;
            }
        }

        // dataInit and onPreviewFrame later use these fields, so they must match the size set on
        // the camera.
        mPreviewWidth = validW;
        mPreviewHeight = validH;
        params.setPreviewSize(mPreviewWidth, mPreviewHeight);
        params.setWhiteBalance("auto");
        List<String> supportedFocusModes = params.getSupportedFocusModes();
        if(supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        params.setFlashMode("off");
        mCamera.setParameters(params);
        mCamera.startPreview();

        return success;
    }

    /**
     * Only called while cameraOpenFlag is true, which means connectCamera succeeded and mCamera is
     * set.
     */
    private void disconnectCamera() {
        if (cameraIdx != -1) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public boolean isCameraDataReady() {
        return isPreviewDataReady;
    }

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera){
        // Frames that arrive while no native processor is set are dropped, and the ready flag
        // stays false.
        if(HVRPlugin.mSafeModeNative != null) {
            HVRPlugin.mSafeModeNative.dataProcess(data, mPreviewWidth, mPreviewHeight);
            if(isPreviewDataReady != true){
                isPreviewDataReady = true;
            }
        }
    }
}
