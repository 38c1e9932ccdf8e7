package com.mi.dlabs.vr.appsdk.callback;

/**
 * Told when the app-SDK service's account binder dies.
 */
public interface AppSdkServiceDiedListener {
    void onAppSdkServiceDied();
}
