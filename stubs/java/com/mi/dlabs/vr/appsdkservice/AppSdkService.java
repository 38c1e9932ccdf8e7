package com.mi.dlabs.vr.appsdkservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.mi.dlabs.vr.appsdkservice.data.IPCOrderInfo;
import com.mi.dlabs.vr.appsdkservice.data.MiVRAccountInfo;
import com.mi.dlabs.vr.appsdkservice.data.MiVRPayResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * STAND-IN for the app-SDK service (<service package>/com.mi.dlabs.vr.appsdkservice.AppSdkService),
 * the device's account sign-in and billing service; it is not rebuilt. onBind answers by the
 * intent's action with the account, pay or statistic binder.
 * - Sign-in: login and isMiAccountLogin answer from the account that the device's user signed in
 *   with signIn; with none, login calls back ERROR_NOT_SIGNED_IN and no account.
 * - Billing answers unpaid: createPayOrderInfo reports the 3D pay screen starting, then
 *   ERROR_NOT_PAID; queryPayResult answers not paid. Nothing here marks an order paid.
 * - Statistics: each event received is recorded as text in statisticEvents.
 * install() puts each binder into Robolectric for its own intent, as the host would.
 */
public class AppSdkService extends Service {
    public static final int ERROR_NOT_SIGNED_IN = -1001;
    public static final int ERROR_NOT_PAID = -2001;
    public static final int PAY_STATUS_NOT_PAID = 0;

    private volatile MiVRAccountInfo account;
    public final List<IPCOrderInfo> orders = Collections.synchronizedList(new ArrayList<>());
    /** appId, appKey, openId and cpOrderId of the last query, in the places the service got them. */
    public volatile String[] lastQuery;
    public final List<String> statisticEvents = Collections.synchronizedList(new ArrayList<>());

    private final IBinder accountBinder = new IVRAccountService.Stub() {
        @Override
        public void login(String appId, String appKey, IVRAccountLoginCallback callback) throws RemoteException {
            MiVRAccountInfo signedIn = account;
            callback.loginFinished(signedIn == null ? ERROR_NOT_SIGNED_IN : 0, signedIn);
        }

        @Override
        public boolean isMiAccountLogin() {
            return account != null;
        }
    };

    private final IBinder payBinder = new IVRPayService.Stub() {
        @Override
        public void createPayOrderInfo(IPCOrderInfo orderInfo, IVRPayCallback callback) throws RemoteException {
            orders.add(orderInfo);
            callback.onPayOrderUIStart(true, orderInfo);
            callback.onCreatePayOrderInfoCallback(ERROR_NOT_PAID, orderInfo);
        }

        @Override
        public void queryPayResult(String appId, String appKey, String token, String cpOrder, IVRPayQueryCallback callback)
                throws RemoteException {
            lastQuery = new String[] {appId, appKey, token, cpOrder};
            MiVRPayResult result = new MiVRPayResult();
            result.setAppId(appId);
            result.setCpOrderId(cpOrder);
            result.setPayStatus(PAY_STATUS_NOT_PAID);
            callback.onPayOrderQueryCallback(false, result);
        }
    };

    private final IBinder statisticBinder = new IVRStatisticService.Stub() {
        public void recordCountEvent(String category, String key) {
            statisticEvents.add("count " + category + " " + key);
        }

        public void recordCountEventWithMap(String category, String key, Map map) {
            statisticEvents.add("count " + category + " " + key + " " + map);
        }

        public void recordCalculateEvent(String category, String key, long value) {
            statisticEvents.add("calculate " + category + " " + key + " " + value);
        }

        public void recordCalculateEventWithMap(String category, String key, long value, Map map) {
            statisticEvents.add("calculate " + category + " " + key + " " + value + " " + map);
        }

        public void recordStringPropertyEvent(String category, String key, String value) {
            statisticEvents.add("string " + category + " " + key + " " + value);
        }

        public void recordNumericPropertyEvent(String category, String key, long value) {
            statisticEvents.add("numeric " + category + " " + key + " " + value);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        if (IVRAccountService.class.getName().equals(action)) {
            return accountBinder;
        } else if (IVRPayService.class.getName().equals(action)) {
            return payBinder;
        } else if (IVRStatisticService.class.getName().equals(action)) {
            return statisticBinder;
        }
        return null;
    }

    /** Registers each binder for bindService of its action on the component in servicePackage. */
    public static AppSdkService install(Application app, String servicePackage) {
        AppSdkService service = Robolectric.setupService(AppSdkService.class);
        ComponentName component = new ComponentName(servicePackage, AppSdkService.class.getName());
        for (Class<?> type : new Class<?>[] {IVRAccountService.class, IVRPayService.class, IVRStatisticService.class}) {
            Intent intent = new Intent(type.getName()).setComponent(component);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
        }
        return service;
    }

    /** The device's user signs in (or out, with null). */
    public void signIn(MiVRAccountInfo account) {
        this.account = account;
    }
}
