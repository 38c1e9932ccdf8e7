/*
 * Receives the login result pushed back by the remote account service and hands it to the app's
 * MiLoginProcessListener; VRAccountClient.login creates one of these for each login request it
 * sends.
 */
package com.mi.dlabs.vr.appsdk.callback.stub;

import android.os.RemoteException;

import com.mi.dlabs.vr.appsdk.callback.MiLoginProcessListener;
import com.mi.dlabs.vr.appsdkservice.IVRAccountLoginCallback;
import com.mi.dlabs.vr.appsdkservice.data.MiVRAccountInfo;

/**
 * 登录插件的回调
 *
 */
public class IVRAccountLoginCallbackStub extends IVRAccountLoginCallback.Stub {

    private MiLoginProcessListener mCallback;
    private String mAppId;

    public IVRAccountLoginCallbackStub(MiLoginProcessListener callback, String appId) {
        mCallback = callback;
        mAppId = appId;
    }

    @Override
    public void loginFinished(int resultCode, MiVRAccountInfo accountInfo) throws RemoteException {
        // With a null listener the result is dropped silently.
        if (null != mCallback) {
            mCallback.loginProcessFinished(resultCode, accountInfo);
        }
    }
}
