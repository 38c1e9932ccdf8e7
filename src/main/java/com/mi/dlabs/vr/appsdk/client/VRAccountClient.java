/*
 * Manages the binding to the remote account service and the login calls made through it. A single
 * eager instance serves as its own ServiceConnection: bindVRAccountService requests the
 * connection, onServiceConnected stores the proxy and registers a death recipient, and
 * onServiceDisconnected clears it. login and isMiAccountLogin call the proxy directly when its
 * binder is alive; otherwise login rebinds on a background thread and then tries once more, while
 * isMiAccountLogin requests a bind and answers false at once.
 */
package com.mi.dlabs.vr.appsdk.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.mi.dlabs.vr.appsdk.callback.MiLoginProcessListener;
import com.mi.dlabs.vr.appsdk.callback.stub.IVRAccountLoginCallbackStub;
import com.mi.dlabs.vr.appsdk.constants.ClientConstants;
import com.mi.dlabs.vr.appsdk.debug.ClientLogger;
import com.mi.dlabs.vr.appsdkservice.IVRAccountService;

/**
 * Account Service 远程调用
 */
public class VRAccountClient implements ServiceConnection {

    private static final String TAG = "VRAccountClient";

    /**
     * Created in the static initializer when the class loads, so getInstance never returns null.
     */
    private static VRAccountClient sInstance;

    /**
     * Volatile because the main thread writes it in the connection callbacks while the login retry
     * thread reads it.
     */
    private volatile IVRAccountService mAccountService;

    public static VRAccountClient getInstance() {
        return sInstance;
    }

    public IVRAccountService getVRAccountService() {
        return mAccountService;
    }

    static {
        sInstance = new VRAccountClient();
    }

    private VRAccountClient() {
    }

    public boolean isVRAccountServiceAvailable() {
        // Also checks that the binder is alive. After the remote process dies, mAccountService
        // stays set until onServiceDisconnected clears it.
        // Read once, since the main thread may clear it between two reads.
        IVRAccountService service = mAccountService;
        return null != service && service.asBinder().isBinderAlive();
    }

    public boolean isBinded() {
        // Unlike isVRAccountServiceAvailable, this stays true after the remote process dies until
        // onServiceDisconnected runs.
        return null != mAccountService; // 标识已绑定
    }


    public boolean bindVRAccountService(final Context context) {
        if (null == context) {
            throw new IllegalArgumentException("Are you kidding me ? bindVRAccountService(), context is null");
        }

        ClientLogger.i("bindVRAccountService");
        Intent it = new Intent();
        // Targets an explicit component in the package ClientConstants resolves for this context;
        // the action names the account interface.
        it.setComponent(new ComponentName(ClientConstants.getServicePackage(context), "com.mi.dlabs.vr.appsdkservice.AppSdkService"));
        it.setAction(IVRAccountService.class.getName());
        // These extras come from AppSdkClient, so its init must have stored the app id and context
        // first; otherwise they are null and an empty string.
        it.putExtra("EXTRA_APP_ID", AppSdkClient.getInstance().getAppId());
        it.putExtra("EXTRA_APP_PACKAGE_NAME", AppSdkClient.getInstance().getAppPackageName());

        // The same instance is bound here and unbound later, since Android matches unbindService
        // by the connection object; true only means the request was accepted.
        return context.bindService(it, this, Context.BIND_AUTO_CREATE);
    }

    public void unbindVRAccountService(final Context context) {
        ClientLogger.i("unbindVRAccountService");
        // Calling this without a registered binding makes unbindService throw
        // IllegalArgumentException.
        context.unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ClientLogger.i("account onServiceConnected, service " + (service != null ? "not null" : "null"));
        if (null != service) {
            try {
                ClientLogger.i(TAG + " onServiceConnected get IBinder");
                // The proxy is stored before linkToDeath, so if linking throws it stays set, but
                // isVRAccountServiceAvailable still reports false for a dead binder.
                mAccountService = IVRAccountService.Stub.asInterface(service);
                mAccountService.asBinder().linkToDeath(new VRServiceDeathRecipient(VRServiceDeathRecipient.SERVICE_TYPE_ACCOUNT_SERVICE), 0);
            } catch (Exception e) {
                ClientLogger.e(TAG + " onServiceConnected", e);
            }
        } else {
            ClientLogger.w(TAG + " onServiceConnected IBinder is null");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        ClientLogger.i("account onServiceDisconnected");
        // Clearing the proxy makes both availability checks false until the next
        // onServiceConnected.
        mAccountService = null;
    }

    /**
     * 发起登录
     */
    public void login(final String appId, final String appKey, final MiLoginProcessListener callback, final Context context) {
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("Are you kidding me ? login(), appId is empty");
        }
        if (TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException("Are you kidding me ? login(), appKey is empty");
        }
        if (null == context) {
            throw new IllegalArgumentException("Are you kidding me ? login(), context is null");
        }

        ClientLogger.i("account login");
        // Set when the service is unavailable or the direct call throws; either case moves the
        // login to the retry thread.
        boolean needBindAgain = false;
        try {
            if (isVRAccountServiceAvailable()) {
                ClientLogger.i("account login - available");

                // On success the result arrives later through the stub, not as a return value.
                getVRAccountService().login(appId, appKey, new IVRAccountLoginCallbackStub(callback, appId));
            } else {
                ClientLogger.w("VRAccountService is not available when login");
                needBindAgain = true;
            }
        } catch (Exception e) {
            ClientLogger.e("Exception when login", e);
            needBindAgain = true;
        }
        if (needBindAgain) {
            Thread task = new Thread() {
                @Override
                public void run() {

                    ClientLogger.i("account login - need bind again");
                    try {
                        int i = 0;
                        // Runs at most five rounds of bind then a 600 ms sleep, so about 3 s in
                        // all; the check before each round stops early once onServiceConnected has
                        // stored a live proxy.
                        while (!isVRAccountServiceAvailable() && i < 5) {
                            ClientLogger.i("account login - need bind again, try " + i);
                            bindVRAccountService(context);
                            sleep(600);
                            i++;
                        }
                    } catch (Exception e) {
                        ClientLogger.e("bind account service exception", e);
                    }

                    // Stays false when the service never became available or the remote login
                    // threw, and that triggers the failure callback below.
                    boolean callbackOperated = false;
                    try {
                        if (isVRAccountServiceAvailable()) {
                            ClientLogger.i("account login - binded available");
                            getVRAccountService().login(appId, appKey, new IVRAccountLoginCallbackStub(callback, appId));
                            callbackOperated = true;
                        }
                    } catch (Exception e) {
                        ClientLogger.e("after bind, Exception when login", e);
                    }
                    if (!callbackOperated) {
                        ClientLogger.i("account login - binded unavailable");
                        // This fallback runs on the retry thread, not the caller's thread, and
                        // passes null account info.
                        if (null != callback) {
                            ClientLogger.i("account login - binded unavailable, callback listner");
                            // 服务仍不可用
                            callback.loginProcessFinished(-102, null);
                        }
                    }
                }
            };

            task.start();
        }
    }

    /**
     * 是否小米账号已登录
     */
    public boolean isMiAccountLogin(Context context) {
        if (null == context) {
            throw new IllegalArgumentException("Are you kidding me ? isMiAccountLogin(), context is null");
        }
        // Unlike login, nothing waits for the rebind: an unavailable service or a failed call
        // answers false right away.
        boolean needBindAgain = false;
        try {
            ClientLogger.i("account isMiAccountLogin");
            if (isVRAccountServiceAvailable()) {
                ClientLogger.i("account isMiAccountLogin - available");
                return getVRAccountService().isMiAccountLogin();
            } else {
                ClientLogger.w("VRAccountService is not available when isMiAccountLogin");
                needBindAgain = true;
            }
        } catch (Exception e) {
            ClientLogger.e("Exception when isMiAccountLogin", e);
            needBindAgain = true;
        }
        if (needBindAgain) {
            try {
                ClientLogger.i("account isMiAccountLogin - bind");
                // The bind is requested on the caller's thread, so a later call may find the
                // service available.
                bindVRAccountService(context);
            } catch (Exception e) {
                ClientLogger.e("Exception when isMiAccountLogin bind again", e);
            }
        }
        return false;
    }

}
