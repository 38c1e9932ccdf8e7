/*
 * Acts as the app-facing entry point of the SDK. One process-wide instance holds the app id, key
 * and context, binds the remote account, pay and statistic services, and forwards login, payment
 * and statistics calls to the matching client singletons. init must run first, since it stores the
 * values the forwarding methods pass on and that VRAccountClient reads when it builds its bind
 * intent. Binding follows a fixed order: the account service first, and the pay and statistic
 * services only once an account bind request has been accepted. destroy releases all three
 * bindings using the context saved by init.
 */
package com.mi.dlabs.vr.appsdk.client;

import android.content.Context;
import android.text.TextUtils;

import com.mi.dlabs.vr.appsdk.callback.AppSdkServiceDiedListener;
import com.mi.dlabs.vr.appsdk.callback.MiLoginProcessListener;
import com.mi.dlabs.vr.appsdk.callback.VRPayProcessListener;
import com.mi.dlabs.vr.appsdk.callback.VRPayQueryProcessListener;
import com.mi.dlabs.vr.appsdk.debug.ClientLogger;
import com.mi.dlabs.vr.appsdk.statistic.ClientStatistic;
import com.mi.dlabs.vr.appsdkservice.data.IPCOrderInfo;

import java.util.Map;

/**
 * Mi Vr sdk客户端，管理所有与服务端的交互
 *
 */
public class AppSdkClient {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed object.
     */
    private volatile static AppSdkClient sInstance;

    /**
     * Set together by init under the instance lock, and null until then.
     */
    private String mAppId, mAppKey;
    /**
     * Passed to each service client call made from this class; null before init.
     */
    private Context mContext;
    private AppSdkServiceDiedListener mAppSdkServiceDiedListener;

    /**
     * 获取 AppId
     * @return
     */
    public String getAppId() {
        return mAppId;
    }

    /**
     * 获取 AppKey
     * @return
     */
    public String getAppKey() {
        return mAppKey;
    }

    /**
     * 获取 Context
     * @return
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * 获取包名
     * @return
     */
    public String getAppPackageName(){
        // Gives an empty string while no context is stored; bindVRAccountService puts this value
        // into its bind intent.
        return mContext == null ? "" : mContext.getPackageName();
    }

    /**
     * 获取AppSdkClient单例对象
     * @return
     */
    public static AppSdkClient getInstance() {
        // The unsynchronized first check skips the lock once the instance exists; the second check
        // inside the lock stops two threads that both saw null from creating two instances.
        if (sInstance == null) {
            synchronized (AppSdkClient.class) {
                if (sInstance == null) {
                    sInstance = new AppSdkClient();
                }
            }
        }
        return sInstance;
    }

    /**
     * Mi Vr 子进程service是否意外挂了的监听器
     *
     * @return
     */
    public AppSdkServiceDiedListener getAppSdkServiceDiedListener() {
        return mAppSdkServiceDiedListener;
    }

    /**
     * Mi Vr 子进程service是否意外挂了的监听器
     *
     * @param appSdkServiceDiedListener
     */
    public void setAppSdkServiceDiedListener(AppSdkServiceDiedListener appSdkServiceDiedListener) {
        this.mAppSdkServiceDiedListener = appSdkServiceDiedListener;
    }

    private AppSdkClient() {
    }

    /**
     * 初始化客户端，包括绑定远程服务
     *
     * @param context 上下文
     */
    public void init(Context context, String appId, String appKey) {
        // Arguments are checked before anything is stored, so a rejected call leaves earlier
        // values in place.
        if (null == context) {
            throw new IllegalArgumentException("Are you kidding me ? init(), context is null");
        }
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("Are you kidding me ? init(), appId is empty");
        }
        if (TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException("Are you kidding me ? init(), appKey is empty");
        }
        // The lock on this instance serializes concurrent init calls, so the id, key and context
        // always come from the same call.
        synchronized (AppSdkClient.this) {
            // These must be set before binding, because bindVRAccountService reads the app id and
            // package name back from this singleton for its intent extras.
            mContext = context;
            mAppId = appId;
            mAppKey = appKey;
            ClientLogger.setTag(mContext.getPackageName());
            // Any exception from logging, binding or statistics is caught and logged here, so init
            // only throws for the argument checks above.
            try {
                ClientLogger.i("init");
                // A true result only means the bind request was accepted; the service proxy
                // arrives later through VRAccountClient.onServiceConnected.
                boolean bindSuccess = VRAccountClient.getInstance().bindVRAccountService(mContext);
                if (!bindSuccess) {
                    ClientLogger.i("bindVRAccountService() first time failed!!");
                    ClientStatistic.recordCountEventWithPackageNameParams(
                            mContext,
                            "category_stat_app_sdk_client_count",
                            "key_app_sdk_client_bind_vr_account_service_first_failed");

                    try {
                        // Waits 100 ms before the single retry; an interrupt just ends the wait
                        // early and the retry still runs.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }

                    boolean bindSuccess2 = VRAccountClient.getInstance().bindVRAccountService(mContext);
                    // If the retry also fails, the pay and statistic services are not bound at all
                    // during this init.
                    if (!bindSuccess2) {
                        ClientLogger.i("bindVRAccountService() second time failed!!");
                        ClientStatistic.recordCountEventWithPackageNameParams(
                                mContext,
                                "category_stat_app_sdk_client_count",
                                "key_app_sdk_client_bind_vr_account_service_second_failed");
                    } else {
                        // Pay binding is attempted only once; its failure is only logged and
                        // counted, and the statistic service is bound regardless.
                        boolean bindPaySuccess = VRPayClient.getInstance().bindVRPayService(mContext);
                        if (!bindPaySuccess) {
                            ClientLogger.i("bindVRPayService() failed!!");
                            ClientStatistic.recordCountEventWithPackageNameParams(
                                    mContext,
                                    "category_stat_app_sdk_client_count",
                                    "key_app_sdk_client_bind_vr_pay_service_failed");
                        }

                        VRStatisticClient.getInstance().bindVRStatisticService(mContext);
                    }
                } else {
                    ClientLogger.i("account service binded");

                    boolean bindPaySuccess = VRPayClient.getInstance().bindVRPayService(mContext);
                    if (!bindPaySuccess) {
                        ClientLogger.i("bindVRPayService() failed!!");
                        ClientStatistic.recordCountEventWithPackageNameParams(
                                mContext,
                                "category_stat_app_sdk_client_count",
                                "key_app_sdk_client_bind_vr_pay_service_failed");
                    } else {
                        ClientLogger.i("pay service binded");
                    }

                    VRStatisticClient.getInstance().bindVRStatisticService(mContext);
                }
            } catch (Exception e) {
                ClientLogger.e("mi vr sdk client init exception", e);
            }
        }
    }

    /**
     * 销毁客户端，包括断开远程服务绑定
     */
    public void destroy() {
        // Uses the context saved by init; unbindVRAccountService calls unbindService on it, so
        // calling destroy before init throws a NullPointerException there.
        VRAccountClient.getInstance().unbindVRAccountService(mContext);
        VRPayClient.getInstance().unbindVRPayService(mContext);
        VRStatisticClient.getInstance().unbindVRStatisticService(mContext);
    }

    /**
     * 发起支付订单结算
     *
     * @param orderInfo            订单信息
     * @param vrPayProcessListener 订单结算结果回调
     */
    public void createPayOrderInfo(IPCOrderInfo orderInfo, VRPayProcessListener vrPayProcessListener) {
        // Passes the stored app id and context, which are null before init.
        VRPayClient.getInstance().createPayOrderInfo(orderInfo, vrPayProcessListener, mAppId, mContext);
    }

    /**
     * 应用主动查询订单
     *
     * @param cpOrderId              cp订单号
     * @param openId                 openId
     * @param vrPayQueryProcessListener 查询订单结果回调
     */
    public void queryPayOrderResult(String cpOrderId, String openId, VRPayQueryProcessListener vrPayQueryProcessListener) {
        // The delegate takes openId before cpOrderId, the reverse of this method's parameter
        // order.
        VRPayClient.getInstance().queryPayResult(mAppId, mAppKey, openId, cpOrderId, vrPayQueryProcessListener, mContext);
    }

    /**
     * 发起账号登录
     *
     * @param callback 账号登录结果回调
     */
    public void login(MiLoginProcessListener callback) {
        // Before init the stored id, key and context are null, and VRAccountClient.login rejects
        // them with IllegalArgumentException.
        VRAccountClient.getInstance().login(mAppId, mAppKey, callback, mContext);
    }

    /**
     * 获取账号登录情况
     */
    public boolean isMiAccountLogin() {
        // Answers false and requests a rebind when the account service is not yet available;
        // before init the null context makes VRAccountClient throw IllegalArgumentException.
        return VRAccountClient.getInstance().isMiAccountLogin(mContext);
    }

    /**
     * 计数事件统计
     *
     * @param category 事件类别 (如 "like")
     * @param eventId  事件id (如 "key_like_discover_hvigame")
     */
    public void recordCountEvent(String category, String eventId) {
        // The statistics methods below pass their arguments through unchanged, adding only the
        // stored context.
        VRStatisticClient.getInstance().recordCountEvent(category, eventId, mContext);
    }

    /**
     * 计数事件统计
     *
     * @param category 事件类别 (如 "like")
     * @param eventId  事件id (如 "key_like_discover_hvigame")
     * @param params   额外的打点内容
     */
    public void recordCountEventWithMap(String category, String eventId, Map<String, String> params) {
        VRStatisticClient.getInstance().recordCountEventWithMap(category, eventId, params, mContext);
    }

    /**
     * 计算事件统计
     *
     * @param category 事件类别 (如 "like")
     * @param eventId  事件id (如 "key_like_discover_hvigame")
     * @param value    数值
     */
    public void recordCalculateEvent(String category, String eventId, long value) {
        VRStatisticClient.getInstance().recordCalculateEvent(category, eventId, value, mContext);
    }

    /**
     * 计算事件统计
     *
     * @param category 事件类别 (如 "like")
     * @param eventId  事件id (如 "key_like_discover_hvigame")
     * @param value    数值
     * @param params   额外的打点内容
     */
    public void recordCalculateEventWithMap(String category, String eventId, long value, Map params) {
        VRStatisticClient.getInstance().recordCalculateEventWithMap(category, eventId, value, params, mContext);
    }

    /**
     * 文本统计
     *
     * @param category 文本类别 (如 "like")
     * @param key      key (如 "key_like_discover_hvigame")
     * @param value    数据内容
     */
    public void recordStringPropertyEvent(String category, String key, String value) {
        VRStatisticClient.getInstance().recordStringPropertyEvent(category, key, value, mContext);
    }

    /**
     * 数字统计
     *
     * @param category 数字类别 (如 "like")
     * @param key      key (如 "key_like_discover_hvigame")
     * @param value    数据内容
     */
    public void recordNumericPropertyEvent(String category, String key, long value) {
        VRStatisticClient.getInstance().recordNumericPropertyEvent(category, key, value, mContext);
    }

    /**
     * 根据所提供的 AppId AppKey 返回一个新的 IPCOrderInfo 对象，参考 createPayOrderInfo 函数使用
     *
     * @return
     */
    public IPCOrderInfo getNewIPCOrderInfo() {
        // Builds a fresh object on every call, pre-filled with the current app id and key; both
        // are null before init.
        IPCOrderInfo orderInfo = new IPCOrderInfo();
        orderInfo.setAppId(mAppId);
        orderInfo.setAppKey(mAppKey);
        return orderInfo;
    }
}
