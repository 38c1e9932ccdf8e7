/*
 * Receives notice that a linked service binder has died and logs it with its type. Only for the
 * account type does it also call the app's died-listener, if one is set, and count the death in
 * statistics; the pay and statistic types are only logged.
 */
package com.mi.dlabs.vr.appsdk.client;

import android.os.IBinder;

import com.mi.dlabs.vr.appsdk.debug.ClientLogger;
import com.mi.dlabs.vr.appsdk.statistic.ClientStatistic;

public class VRServiceDeathRecipient implements IBinder.DeathRecipient {

	public static final int SERVICE_TYPE_ACCOUNT_SERVICE = 0;
	public static final int SERVICE_TYPE_PAY_SERVICE = 1;
	public static final int SERVICE_TYPE_STATISTIC_SERVICE = 2;
		
	private int serviceType;
	public VRServiceDeathRecipient(int serviceType) {
		this.serviceType = serviceType;
	}
	
	@Override
	public void binderDied() {
		ClientLogger.i("VRService has died, type=" + serviceType);
		switch(serviceType) {
		case SERVICE_TYPE_ACCOUNT_SERVICE:
			if (AppSdkClient.getInstance().getAppSdkServiceDiedListener() != null) {
				AppSdkClient.getInstance().getAppSdkServiceDiedListener().onAppSdkServiceDied();
			}
			ClientStatistic.recordCountEventWithPackageNameParams(
					AppSdkClient.getInstance().getContext(),
					"category_stat_app_sdk_client_count",
					"key_app_sdk_client_service_death");
			break;
		default:
			break;
		}
	}
	
}
