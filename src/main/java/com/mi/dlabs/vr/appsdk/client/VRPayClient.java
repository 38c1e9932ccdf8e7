/*
 * Keeps one shared connection to the remote pay service and forwards order creation and pay-result
 * queries to it over Binder. bindVRPayService asks for the binding. The framework then calls
 * onServiceConnected, which stores the proxy in a volatile field and links a death recipient.
 * onServiceDisconnected clears the field. Each request first tries the stored proxy; if that
 * fails, a new background thread rebinds, tries once more, and otherwise reports failure to the
 * listener from that thread.
 */
package com.mi.dlabs.vr.appsdk.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.mi.dlabs.vr.appsdk.callback.VRPayProcessListener;
import com.mi.dlabs.vr.appsdk.callback.VRPayQueryProcessListener;
import com.mi.dlabs.vr.appsdk.callback.stub.IVRPayCallbackStub;
import com.mi.dlabs.vr.appsdk.callback.stub.IVRPayQueryCallbackStub;
import com.mi.dlabs.vr.appsdk.constants.ClientConstants;
import com.mi.dlabs.vr.appsdk.debug.ClientLogger;
import com.mi.dlabs.vr.appsdkservice.IVRPayService;
import com.mi.dlabs.vr.appsdkservice.data.IPCOrderInfo;

public class VRPayClient implements ServiceConnection {
	private final static String TAG = "VRPayClient";

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and every caller
	 * shares the same connection state.
	 */
	private static VRPayClient sInstance = new VRPayClient();
	/**
	 * Written by the connection callbacks and read by caller and retry threads; volatile makes a
	 * new proxy or a cleared null visible to them without locking.
	 */
	private volatile IVRPayService mPayService;
	
	public static VRPayClient getInstance() {
		return sInstance;
	}
	
	public IVRPayService getVRPayService() {
		return mPayService;
	}
	
	private VRPayClient() { }
	
	public boolean isVRPayServiceAvailable() {
		// A non-null proxy is not enough: the remote process can die before onServiceDisconnected
		// clears the field, so the binder must also be alive.
		// Read once, since the main thread may clear it between two reads.
		IVRPayService service = mPayService;
		return (null != service && service.asBinder().isBinderAlive());
	}
	
	/**
	 * Only checks that a proxy was received; unlike isVRPayServiceAvailable, it stays true after
	 * the remote binder dies, until onServiceDisconnected runs.
	 */
	public boolean isBinded() {
		return (mPayService != null);
	}
	
	public boolean bindVRPayService(Context context) {
		if (null == context) {
			throw new IllegalArgumentException("Are you kidding me ? bindVRPayService(), context is null");
		} 
		ClientLogger.i("pay bindVRPayService");
		// The intent names the service component explicitly and uses the pay interface's fully
		// qualified class name as its action; the app id and package name from AppSdkClient go
		// along as extras.
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(ClientConstants.getServicePackage(context), 
				"com.mi.dlabs.vr.appsdkservice.AppSdkService"));
		intent.setAction(IVRPayService.class.getName());
		intent.putExtra("EXTRA_APP_ID", AppSdkClient.getInstance().getAppId());
		intent.putExtra("EXTRA_APP_PACKAGE_NAME", AppSdkClient.getInstance().getAppPackageName());
		// True only means the system accepted the bind request; the proxy arrives later through
		// onServiceConnected. BIND_AUTO_CREATE starts the service if it is not already running.
		return context.bindService(intent, this, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Leaves mPayService as it is; only onServiceDisconnected clears it.
	 */
	public void unbindVRPayService(Context context) {
		ClientLogger.i("pay unbindVRPayService");
		context.unbindService(this);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		ClientLogger.i("pay onServiceConnected, service " + ((service != null) ? "not null" : "null"));
		if (service != null) {
			try {
				ClientLogger.i("VRPayClient onServiceConnected get IBinder");
				// The field is set before linkToDeath, so if linking throws, the proxy stays
				// stored and only the error is logged.
				mPayService = IVRPayService.Stub.asInterface(service);
				// The pay type has no case in VRServiceDeathRecipient.binderDied, so a death of
				// this binder is only logged there.
				mPayService.asBinder().linkToDeath(new VRServiceDeathRecipient(VRServiceDeathRecipient.SERVICE_TYPE_PAY_SERVICE /* Service Type */),0);
			} catch (Exception e) {
				ClientLogger.e("VRPayClient onServiceConnected", e);
			}			
		} else {
			ClientLogger.w("VRPayClient onServiceConnected IBinder is null");
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		ClientLogger.i("pay onServiceDisconnected");
		mPayService = null;
	}
	
	/**
	 * create PayOrderInfo
	 */
	public void createPayOrderInfo(final IPCOrderInfo orderInfo, final VRPayProcessListener listener,
			final String appId, final Context context) {
		// Checks run in this order and the first one that fails throws; the separate appId
		// argument is not checked and only goes to the callback stub.
		if (null == orderInfo) {
			throw new IllegalArgumentException(
					"Are you kidding me ? createPayOrderInfo(), orderInfo is null");
		} else if (TextUtils.isEmpty(orderInfo.getCpOrderId())) {
			throw new IllegalArgumentException(
					"Are you kidding me ? createPayOrderInfo(), cpOrderId is null");
		} else if (TextUtils.isEmpty(orderInfo.getAppId())) {
			throw new IllegalArgumentException(
					"Are you kidding me ? createPayOrderInfo(), appId is null");
		} else if (TextUtils.isEmpty(orderInfo.getAppKey())) {
			throw new IllegalArgumentException(
					"Are you kidding me ? createPayOrderInfo(), appKey is null");
		} else if (TextUtils.isEmpty(orderInfo.getOpenId())) {
			throw new IllegalArgumentException(
					"Are you kidding me ? createPayOrderInfo(), openId is null");
		} else if (orderInfo.getAmounts() <= 0) {
			throw new IllegalArgumentException(
					"Are you kidding me ? createPayOrderInfo(), amounts is not greater than 0");
		} else if (context == null) {
			throw new IllegalArgumentException(
					"Are you kidding me ? createPayOrderInfo(), context is null");
		} 
		// Set when the proxy is missing or dead, or when the remote call throws, for example a
		// RemoteException from a binder that dies mid-call; either way the request moves to the
		// retry thread.
		boolean needBindAgain = false;
		ClientLogger.i("createPayOrderInfo");
		try {			
			if (isVRPayServiceAvailable()) {
				ClientLogger.i("createPayOrderInfo - service available");
				getVRPayService()
						.createPayOrderInfo(orderInfo,  new IVRPayCallbackStub(listener, appId));
			} else {
				ClientLogger.w("VRPayService is not available when createPayOrderInfo");
				needBindAgain = true;
			}
		} catch (Exception e) {
			ClientLogger.e("Exception when createPayOrderInfo", e);
			needBindAgain = true;
		}
		
		if (needBindAgain) {
			final Thread task = new Thread() {
				@Override
				public void run() {
					ClientLogger.i("createPayOrderInfo - need bind again");
					try {
						int bindTimes = 0;
						// Up to 5 rebinds, 600 ms apart. If the connection arrives during the
						// first sleep, the loop ends after about 600 ms; at worst it waits 5 x 600
						// = 3000 ms. onServiceConnected is delivered on the main thread, so this
						// wait must stay off it.
						while(!isVRPayServiceAvailable() && bindTimes < 5) {
							ClientLogger.i("createPayOrderInfo - need bind again, try " + bindTimes);
							bindVRPayService(context);
							Thread.sleep(600);
							bindTimes++;
						}						
					} catch (Exception e) {
						// An interrupt during sleep lands here and ends the loop, but the final
						// attempt below still runs.
						ClientLogger.e("bindVRPayService , Exception when createPayOrderInfo", e);
					}
					
					boolean payServiceAvailable = false;
					try {
						if (isVRPayServiceAvailable()) {
							ClientLogger.i("createPayOrderInfo - binded again, available");
							getVRPayService().
										createPayOrderInfo(orderInfo, new IVRPayCallbackStub(listener, appId));
							payServiceAvailable = true; 
						}						
					} catch (Exception e) {
						ClientLogger.e("after bind, Exception when createPayOrderInfo", e);
					}
					
					// Reached when no live proxy appeared or the retried call threw; the listener
					// is called on this background thread with -102 and the original orderInfo.
					if (!payServiceAvailable) {
						ClientLogger.i("createPayOrderInfo - service unavailable");
						if (null != listener) {
							ClientLogger.i("createPayOrderInfo - service unavailable, callback listener");
							listener.onCreatePayOrderInfoCallback(
									-102, orderInfo);
						}
					}
				}
			};
			task.start();
		}
	}

	/**
	 * query pay result
	 */
	public void queryPayResult(final String appId, final String appKey,
			final String openId, final String cpOrderId, final VRPayQueryProcessListener listener, final Context context) {
		// Same first-failure-throws checks as createPayOrderInfo, but context is not checked. A
		// null context fails only inside the retry thread, where bindVRPayService throws, the
		// catch logs it, and the listener gets the failure result.
		if (TextUtils.isEmpty(appId)) {
			throw new IllegalArgumentException(
					"Are you kidding me ? queryPayResult(), appId is null");
		} else if (TextUtils.isEmpty(cpOrderId)) {
			throw new IllegalArgumentException(
					"Are you kidding me ? queryPayResult(), cpOrderId is null");
		} else if (TextUtils.isEmpty(appKey)) {
			throw new IllegalArgumentException(
					"Are you kidding me ? queryPayResult(), appKey is null");
		} else if (TextUtils.isEmpty(openId)) {
			throw new IllegalArgumentException(
					"Are you kidding me ? queryPayResult(), openId is null");
		}
		boolean needBindAgain = false;
		ClientLogger.i("queryPayResult");
		try {
			if (isVRPayServiceAvailable()) {
				ClientLogger.i("queryPayResult - service available");
				getVRPayService().queryPayResult(appId, appKey, openId,
						cpOrderId, new IVRPayQueryCallbackStub(listener));
			} else {
				ClientLogger.w("VRPayService is not available when queryPayResult");
				needBindAgain = true;
			}
		} catch (Exception e) {
			ClientLogger.e("Exception when queryPayResult", e);
			needBindAgain = true;
		}
		
		if (needBindAgain) {
			final Thread task = new Thread() {
				@Override
				public void run() {
					ClientLogger.i("queryPayResult - need bind again");
					try {
						int bindTimes = 0;
						// Same bounded wait as in createPayOrderInfo: at most 5 binds and 3000 ms
						// of sleep.
						while(!isVRPayServiceAvailable() && bindTimes < 5) {
							ClientLogger.i("queryPayResult - need bind again, try " + bindTimes);
							bindVRPayService(context);
							Thread.sleep(600);
							bindTimes++;
						}						
					} catch (Exception e) {
						ClientLogger.e("bindVRPayService , Exception when queryPayResult", e);
					}
					
					boolean payServiceAvailable = false;
					try {
						if (isVRPayServiceAvailable()) {
							ClientLogger.i("queryPayResult - binded again, available");
							getVRPayService().
										queryPayResult(appId, appKey, openId, cpOrderId, new IVRPayQueryCallbackStub(listener));
							payServiceAvailable = true; 
						}						
					} catch (Exception e) {
						ClientLogger.e("after bind, Exception when queryPayResult", e);
					}
					
					// Failure here is reported as false with a null result, on this background
					// thread.
					if (!payServiceAvailable) {
						ClientLogger.i("queryPayResult - service unavailable");
						if (null != listener) {
							ClientLogger.i("queryPayResult - service unavailable, callback listener");
							listener.onPayOrderQueryResult(
									false, null);
						}
					}					
				}
			};
			task.start();
		}
	}
}
