/*
 * Defines the callback that receives the paid flag and result of a pay-order query.
 */
package com.mi.dlabs.vr.appsdk.callback;

import com.mi.dlabs.vr.appsdkservice.data.MiVRPayResult;

/**
 * Receives the answer of AppSdkClient.queryPayOrderResult.
 */
public interface VRPayQueryProcessListener {
    void onPayOrderQueryResult(boolean success, MiVRPayResult payResult);
}
