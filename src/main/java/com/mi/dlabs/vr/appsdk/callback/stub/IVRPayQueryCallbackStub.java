/*
 * Carries the answer of a remote order query back to the app by forwarding the success flag and
 * the result to the VRPayQueryProcessListener given at construction.
 */
package com.mi.dlabs.vr.appsdk.callback.stub;

import android.os.RemoteException;

import com.mi.dlabs.vr.appsdk.callback.VRPayQueryProcessListener;
import com.mi.dlabs.vr.appsdkservice.IVRPayQueryCallback;
import com.mi.dlabs.vr.appsdkservice.data.MiVRPayResult;

/**
 * 查询订单回调
 *
 */
public class IVRPayQueryCallbackStub extends IVRPayQueryCallback.Stub {

    private VRPayQueryProcessListener mCallback;

    public IVRPayQueryCallbackStub(VRPayQueryProcessListener callback) {
        mCallback = callback;
    }

    @Override
    public void onPayOrderQueryCallback(boolean success, MiVRPayResult payResult) throws RemoteException {
        // A null listener drops the result.
        if (null != mCallback) {
            mCallback.onPayOrderQueryResult(success, payResult);
        }
    }
}
