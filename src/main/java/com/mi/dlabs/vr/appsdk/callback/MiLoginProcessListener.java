package com.mi.dlabs.vr.appsdk.callback;

import com.mi.dlabs.vr.appsdkservice.data.MiVRAccountInfo;

/**
 * Receives the result of AppSdkClient.login: the service's result code and the account, or -102
 * and null when the service could not be reached.
 */
public interface MiLoginProcessListener {
    void loginProcessFinished(int resultCode, MiVRAccountInfo accountInfo);
}
