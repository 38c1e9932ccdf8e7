package com.mi.dlabs.vr.sdk;

/**
 * The controller's state as the engine reads it from ControllerAdapter.getControllerState.
 */
public class ControllerState {
    public float orientationX, orientationY, orientationZ, orientationW;
    public float touchPosX, touchPosY;
    public boolean isTouching;
    public boolean[] buttonStates = new boolean[3];
    public int batteryPercentRemaining;
}
