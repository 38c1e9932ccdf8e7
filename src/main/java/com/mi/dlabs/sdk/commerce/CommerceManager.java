/*
 * Wraps the AppSdkClient singleton for login and pay-order creation and forwards each result to
 * one IPaymentCallback. registerPayService must run first, because it stores the context, app id,
 * key and callback that createPaymentBill and the service-died listener read later. login and
 * createPaymentBill pass this object as the listener, so results arrive in loginProcessFinished
 * and onCreatePayOrderInfoCallback, which drop them while no callback is set.
 */
package com.mi.dlabs.sdk.commerce;

import android.content.Context;
import android.util.Log;

import com.mi.dlabs.vr.appsdk.callback.AppSdkServiceDiedListener;
import com.mi.dlabs.vr.appsdk.callback.MiLoginProcessListener;
import com.mi.dlabs.vr.appsdk.callback.VRPayProcessListener;
import com.mi.dlabs.vr.appsdk.client.AppSdkClient;
import com.mi.dlabs.vr.appsdkservice.data.IPCOrderInfo;
import com.mi.dlabs.vr.appsdkservice.data.MiVRAccountInfo;
import com.mi.dlabs.vr.sdk.SensorAPI;

public class CommerceManager implements MiLoginProcessListener, VRPayProcessListener {

	/**
	 * Set only by registerPayService and null before it, which is why both result methods check
	 * it.
	 */
	private IPaymentCallback paymentCallback;
	private Context appContext;
	private String appId;
	private String appKey;
	
	public void login()
	{
		AppSdkClient.getInstance().login(this);
	}
	
	public void createPaymentBill(String orderId, String productName, String openId, int price)
	{	
		Log.d("CommerceManager", "createPaymentBill, orderId:"+orderId+" name: "+ productName+ " openId: "+ openId+", totalprice: "+price);
		IPCOrderInfo orderInfo = new IPCOrderInfo();
		orderInfo.setAppId(appId);
		orderInfo.setAppKey(appKey);
		// The int price is passed as the amount unchanged, with no conversion or range check here.
		orderInfo.setAmounts(price);
		orderInfo.setProductName(productName);
		orderInfo.setCpOrderId(orderId);
		orderInfo.setOpenId(openId);
		
		// The outcome arrives later through onCreatePayOrderInfoCallback, not as a return value.
		AppSdkClient.getInstance().createPayOrderInfo(orderInfo, this);
	}
	
	public void registerPayService(Context context, String appid, String appkey, IPaymentCallback callback)
	{
		appContext = context;
        appId = appid;
        appKey = appkey;
        paymentCallback = callback;
        
        Log.d("CommerceManager", "registerPayService with appid "+appid);
        AppSdkClient.getInstance().init(appContext, appId, appKey);
        // Re-initialise the client whenever the SDK service dies
        AppSdkClient.getInstance().setAppSdkServiceDiedListener(new AppSdkServiceDiedListener() {
            @Override
            public void onAppSdkServiceDied() {
                // Reads the fields when the service dies, so values from a later
                // registerPayService call are the ones used.
                AppSdkClient.getInstance().init(appContext, appId, appKey);
            }
        });
     
	}
	@Override
	public void loginProcessFinished(int errorCode, MiVRAccountInfo account) {
		Log.d("CommerceManager", "loginProcessFinished with code "+errorCode);
		if (paymentCallback != null){

			paymentCallback.OnLoginFinished(errorCode, account);
		}
	}
	@Override
	public void onPayOrder3DUIStart(IPCOrderInfo orderInfo) {
		// Sensors are released when the 3D payment UI starts, and this class never reinitialises
		// them.
		SensorAPI.uninitSensor();
		
	}
	@Override
	public void onCreatePayOrderInfoCallback(int errorCode,
			IPCOrderInfo orderInfo) {
		if (paymentCallback != null) {
			paymentCallback.OnCreateBillFinished(errorCode, orderInfo);
		}
		
	}
}
