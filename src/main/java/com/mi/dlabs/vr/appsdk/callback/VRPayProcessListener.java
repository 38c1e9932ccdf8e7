package com.mi.dlabs.vr.appsdk.callback;

import com.mi.dlabs.vr.appsdkservice.data.IPCOrderInfo;

/**
 * Receives the outcome of AppSdkClient.createPayOrderInfo, and the start of the 3D pay screen.
 */
public interface VRPayProcessListener {
    void onCreatePayOrderInfoCallback(int resultCode, IPCOrderInfo orderInfo);

    void onPayOrder3DUIStart(IPCOrderInfo orderInfo);
}
