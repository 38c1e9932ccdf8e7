/*
 * Receives results that CommerceManager forwards from SDK login and pay-order callbacks, error
 * codes unchanged.
 */
package com.mi.dlabs.sdk.commerce;

import com.mi.dlabs.vr.appsdkservice.data.IPCOrderInfo;
import com.mi.dlabs.vr.appsdkservice.data.MiVRAccountInfo;

public interface IPaymentCallback {
	void OnLoginFinished(int errorCode, MiVRAccountInfo accountInfo);
	void OnCreateBillFinished(int errorCode, IPCOrderInfo orderInfo);

}
