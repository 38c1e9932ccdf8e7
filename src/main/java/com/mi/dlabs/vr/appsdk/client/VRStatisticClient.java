/*
 * Keeps one shared connection to the remote statistic service and forwards analytics events to it.
 * Exceptions from the remote calls are caught and logged rather than passed to the caller.
 * bindVRStatisticService asks for the binding, after which onServiceConnected stores the proxy in
 * a volatile field and links a death recipient, and onServiceDisconnected clears it. Each record
 * method tries the stored proxy first and otherwise hands the same event to a short-lived retry
 * thread.
 */
package com.mi.dlabs.vr.appsdk.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mi.dlabs.vr.appsdk.constants.ClientConstants;
import com.mi.dlabs.vr.appsdk.debug.ClientLogger;
import com.mi.dlabs.vr.appsdkservice.IVRStatisticService;

import java.util.Map;

/**
 * create Service connections
 * 
 */
public class VRStatisticClient implements ServiceConnection {
	private final static String TAG = "VRStatisticClient";
	/**
	 * Eagerly created single instance; unbindService must receive the same connection object that
	 * was bound, and this instance is that object.
	 */
	private static VRStatisticClient  sInstance = new VRStatisticClient ();

	/**
	 * Written by the connection callbacks and read from caller and retry threads; volatile makes
	 * each update visible without locking.
	 */
	private volatile IVRStatisticService mVRStatisticService;
	
	public static VRStatisticClient  getInstance() {
		return sInstance;
	}
	
	public IVRStatisticService getVRStatisticService() {
		return mVRStatisticService;
	}
	
	private VRStatisticClient () { }
	
	public boolean isVRStatisticServiceAvailable() {
		// Also requires a live binder, since the remote process can die before
		// onServiceDisconnected runs.
		// Read once, since the main thread may clear it between two reads.
		IVRStatisticService service = mVRStatisticService;
		return (null != service && service.asBinder().isBinderAlive());
	}
	
	/**
	 * True as soon as a proxy has been stored, even if its process has since died; the record
	 * methods use isVRStatisticServiceAvailable instead.
	 */
	public boolean isBinded() {
		return (mVRStatisticService != null);
	}
	
	public boolean bindVRStatisticService(Context context) {
		if (null == context) {
			throw new IllegalArgumentException("Are you kidding me ? bindVRPayService(), context is null");
		} 
		// Same intent shape as the pay client's bind, except for the action, which is the
		// statistic interface's fully qualified name.
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(ClientConstants.getServicePackage(context), 
				"com.mi.dlabs.vr.appsdkservice.AppSdkService"));
		intent.setAction(IVRStatisticService.class.getName());
		intent.putExtra("EXTRA_APP_ID", AppSdkClient.getInstance().getAppId());
		intent.putExtra("EXTRA_APP_PACKAGE_NAME", AppSdkClient.getInstance().getAppPackageName());
		// True only means the bind request was accepted; the proxy is stored later by
		// onServiceConnected.
		return context.bindService(intent, this, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Does not clear mVRStatisticService; only onServiceDisconnected does.
	 */
	public void unbindVRStatisticService(Context context) {
		context.unbindService(this);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		if (service != null) {
			try {
				ClientLogger.w("VRStatisticClient onServiceConnected get IBinder");
				// Stored before linkToDeath, so if the binder is already dead and linking throws,
				// a proxy is still kept here; isVRStatisticServiceAvailable then rejects it
				// because isBinderAlive is false.
				mVRStatisticService = IVRStatisticService.Stub.asInterface(service);
				// The statistic type has no case in binderDied, so a death is only logged there.
				mVRStatisticService.asBinder().linkToDeath(new VRServiceDeathRecipient(VRServiceDeathRecipient.SERVICE_TYPE_STATISTIC_SERVICE /* Service Type */),0);
			} catch (Exception e) {
				ClientLogger.e("VRStatisticClient onServiceConnected", e);
			}			
		} else {
			ClientLogger.w("VRStatisticClient onServiceConnected IBinder is null");
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Called when the connection is lost, not on unbind. After this, every record call takes
		// the retry path until a new proxy arrives.
		mVRStatisticService = null;
	}
	
	/**
	 * When the service is unavailable or the call throws, this binds again and retries once on a
	 * new thread after 1 s, so the caller, often the main thread that delivers the connection, is
	 * not blocked. If the second attempt also fails, the event is dropped and no error reaches the
	 * caller. The other record methods follow the same pattern.
	 */
	public void recordCountEvent(final String category, final String key, final Context context) {
		// Each failing call starts its own thread and its own bind request, so a burst of events
		// while disconnected yields one thread and one bindService call per event.
		boolean needBindAgain = false;
		try {
			if (isVRStatisticServiceAvailable()) {
				getVRStatisticService().recordCountEvent(category, key);
			} else {
				ClientLogger.w("VRStatisticServic is not available when recordCountEvent");
				needBindAgain = true;
			}
		} catch (Exception e) {
			ClientLogger.e("Exception when recordCountEvent", e);
			needBindAgain = true;
		}
		
		if (needBindAgain) {
			new Thread() {
				@Override
				public void run() {
					try {
						// If bindService returns false, the sleep is skipped and the check below
						// runs at once.
						if (bindVRStatisticService(context)) {
							// This is a fixed wait, not a wait for onServiceConnected, which the main
							// thread delivers meanwhile.
							Thread.sleep(1000);
						}
					} catch (Exception e) {
						ClientLogger.e("bindVRStatisticService, Exception when recordCountEvent", e);	
					}	
			
					try {
						if (isVRStatisticServiceAvailable()) {
							getVRStatisticService().recordCountEvent(category, key);
						}								
					} catch (Exception e) {
						ClientLogger.e("after bind, Exception when recordCountEvent", e);	
					}
				}
			}.start();
		}
	}
	
	/**
	 * params goes to the remote call unchanged and is not checked here. The retry thread reads the
	 * same map object about a second later, so changes the caller makes to it in between reach the
	 * service.
	 */
	public void recordCountEventWithMap(final String category, final String key, final Map<String, String> params, final Context context) {
		boolean needBindAgain = false;
		try {
			if (isVRStatisticServiceAvailable()) {
				getVRStatisticService().recordCountEventWithMap(category, key, params);
			} else {
				ClientLogger.w("VRStatisticServic is not available when recordCountEventWithMap");
				needBindAgain = true;
			}
		} catch (Exception e) {
			ClientLogger.e("Exception when recordCountEventWithMap", e);
			needBindAgain = true;
		}
		
		if (needBindAgain) {
			new Thread() {
				@Override
				public void run() {
					try {
						if (bindVRStatisticService(context)) {
							Thread.sleep(1000);
						}
					} catch (Exception e) {
						ClientLogger.e("bindVRStatisticService, Exception when recordCountEventWithMap", e);	
					}	
			
					try {
						if (isVRStatisticServiceAvailable()) {
							getVRStatisticService().recordCountEventWithMap(category, key, params);
						}								
					} catch (Exception e) {
						ClientLogger.e("after bind, Exception when recordCountEventWithMap", e);	
					}
				}
			}.start();
		}
	}
	
	/**
	 * The retry thread captures the long value and sends it unchanged; nothing here range-checks
	 * it.
	 */
	public void recordCalculateEvent(final String category, final String key,
			final long value, final Context context) {
		boolean needBindAgain = false;
		try {
			if (isVRStatisticServiceAvailable()) {
				getVRStatisticService().recordCalculateEvent(category, key, value);
			} else {
				ClientLogger.w("VRStatisticServic is not available when recordCalculateEvent");
				needBindAgain = true;
			}
		} catch (Exception e) {
			ClientLogger.e("Exception when recordCalculateEvent", e);
			needBindAgain = true;
		}
		
		if (needBindAgain) {
			new Thread() {
				@Override
				public void run() {
					try {
						if (bindVRStatisticService(context)) {
							Thread.sleep(1000);
						}
					} catch (Exception e) {
						ClientLogger.e("bindVRStatisticService, Exception when recordCalculateEvent", e);	
					}	
			
					try {
						if (isVRStatisticServiceAvailable()) {
							getVRStatisticService().recordCalculateEvent(category, key, value);
						}								
					} catch (Exception e) {
						ClientLogger.e("after bind, Exception when recordCalculateEvent", e);	
					}
				}
			}.start();
		}
	}
	
	/**
	 * params is a raw Map here, unlike the typed map of recordCountEventWithMap, and is passed to
	 * the service as is on both attempts.
	 */
	public void recordCalculateEventWithMap(final String category, final String key,
			final long value, final Map params, final Context context) {
		boolean needBindAgain = false;
		try {
			if (isVRStatisticServiceAvailable()) {
				getVRStatisticService().recordCalculateEventWithMap(category, key, value, params);
			} else {
				ClientLogger.w("VRStatisticServic is not available when recordCalculateEventWithMap");
				needBindAgain = true;
			}
		} catch (Exception e) {
			ClientLogger.e("Exception when recordCalculateEventWithMap", e);
			needBindAgain = true;
		}
		
		if (needBindAgain) {
			new Thread() {
				@Override
				public void run() {
					try {
						if (bindVRStatisticService(context)) {
							Thread.sleep(1000);
						}
					} catch (Exception e) {
						ClientLogger.e("bindVRStatisticService, Exception when recordCalculateEventWithMap", e);	
					}	
			
					try {
						if (isVRStatisticServiceAvailable()) {
							getVRStatisticService().recordCalculateEventWithMap(category, key, value, params);
						}								
					} catch (Exception e) {
						ClientLogger.e("after bind, Exception when recordCalculateEventWithMap", e);	
					}
				}
			}.start();
		}
	}
	
	/**
	 * No null check on value or the other strings; whatever they hold is what the service
	 * receives, on the first or the retried call.
	 */
	public void recordStringPropertyEvent(final String category, final String key,
			final String value, final Context context) {
		boolean needBindAgain = false;
		try {
			if (isVRStatisticServiceAvailable()) {
				getVRStatisticService().recordStringPropertyEvent(category, key, value);
			} else {
				ClientLogger.w("VRStatisticServic is not available when recordStringPropertyEvent");
				needBindAgain = true;
			}
		} catch (Exception e) {
			ClientLogger.e("Exception when recordStringPropertyEvent", e);
			needBindAgain = true;
		}
		
		if (needBindAgain) {
			new Thread() {
				@Override
				public void run() {
					try {
						if (bindVRStatisticService(context)) {
							Thread.sleep(1000);
						}
					} catch (Exception e) {
						ClientLogger.e("bindVRStatisticService, Exception when recordStringPropertyEvent", e);	
					}	
			
					try {
						if (isVRStatisticServiceAvailable()) {
							getVRStatisticService().recordStringPropertyEvent(category, key, value);
						}								
					} catch (Exception e) {
						ClientLogger.e("after bind, Exception when recordStringPropertyEvent", e);	
					}
				}
			}.start();
		}
	}
	
	/**
	 * Same flow as recordCalculateEvent with a long value; only the remote method called differs.
	 */
	public void recordNumericPropertyEvent(final String category, final String key,
			final long value, final Context context) {
		boolean needBindAgain = false;
		try {
			if (isVRStatisticServiceAvailable()) {
				getVRStatisticService().recordNumericPropertyEvent(category, key, value);
			} else {
				ClientLogger.w("VRStatisticServic is not available when recordNumericPropertyEvent");
				needBindAgain = true;
			}
		} catch (Exception e) {
			ClientLogger.e("Exception when recordNumericPropertyEvent", e);
			needBindAgain = true;
		}
		
		if (needBindAgain) {
			new Thread() {
				@Override
				public void run() {
					try {
						if (bindVRStatisticService(context)) {
							Thread.sleep(1000);
						}
					} catch (Exception e) {
						ClientLogger.e("bindVRStatisticService, Exception when recordNumericPropertyEvent", e);	
					}	
			
					try {
						if (isVRStatisticServiceAvailable()) {
							getVRStatisticService().recordNumericPropertyEvent(category, key, value);
						}								
					} catch (Exception e) {
						ClientLogger.e("after bind, Exception when recordNumericPropertyEvent", e);	
					}
				}
			}.start();
		}
	}
}
