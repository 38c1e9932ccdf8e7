/*
 * Relays payment callbacks from the remote service to the app's VRPayProcessListener, and reports
 * the app id back when the service asks for it; a null listener turns every listener callback into
 * a no-op.
 */
package com.mi.dlabs.vr.appsdk.callback.stub;

import android.os.RemoteException;

import com.mi.dlabs.vr.appsdk.callback.VRPayProcessListener;
import com.mi.dlabs.vr.appsdkservice.IVRPayCallback;
import com.mi.dlabs.vr.appsdkservice.data.IPCOrderInfo;

/**
 * 订单回调
 *
 */
public class IVRPayCallbackStub extends IVRPayCallback.Stub {

    private VRPayProcessListener mCallback;
    private String mAppId;

    public IVRPayCallbackStub(VRPayProcessListener callback, String appId) {
        mCallback = callback;
        mAppId = appId;
    }

    @Override
    public void onCreatePayOrderInfoCallback(int resultCode, IPCOrderInfo orderInfo) throws RemoteException {
        if (mCallback != null) {
            mCallback.onCreatePayOrderInfoCallback(resultCode, orderInfo);
        }
    }

    @Override
    public void onPayOrderUIStart(boolean is3D, IPCOrderInfo orderInfo) throws RemoteException {
        // Only the 3D start is relayed; when is3D is false nothing reaches the listener.
        if (is3D) {
            if (mCallback != null) {
                mCallback.onPayOrder3DUIStart(orderInfo);
            }
        }
    }

    @Override
    public String getAppId() throws RemoteException {
        return mAppId;
    }
}
