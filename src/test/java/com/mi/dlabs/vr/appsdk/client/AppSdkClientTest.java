/*
 * Tests AppSdkClient and its account, pay and statistic clients against an in-process
 * AppSdkService installed under SERVICE's package. Each test starts from freshClientsAndService
 * and binds through init, then idles the main looper so connection callbacks have run before
 * asserting. serviceGone cuts the account and pay clients off and refuses rebinding; login, pay
 * and query use it to reach their fallback answers. countEventKeys reads the statistic broadcasts
 * the client sends about bind failures and binder deaths.
 */
package com.mi.dlabs.vr.appsdk.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.mi.dlabs.vr.TestSupport;
import com.mi.dlabs.vr.appsdk.callback.VRPayProcessListener;
import com.mi.dlabs.vr.appsdkservice.AppSdkService;
import com.mi.dlabs.vr.appsdkservice.data.IPCOrderInfo;
import com.mi.dlabs.vr.appsdkservice.data.MiVRAccountInfo;
import com.mi.dlabs.vr.appsdkservice.data.MiVRPayResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSdkClientTest {
    /**
     * The component the clients bind; serviceGone declares it unbindable to simulate the service
     * process being gone.
     */
    public static final ComponentName SERVICE =
            new ComponentName("com.mi.dlabs.vr.thor", "com.mi.dlabs.vr.appsdkservice.AppSdkService");
    private final Application app = RuntimeEnvironment.getApplication();
    private AppSdkService service;
    private AppSdkClient client;

    /** Starts the app-SDK clients afresh (they are process singletons) and installs the service. */
    public static AppSdkService freshClientsAndService(Application app) {
        // Clearing sInstance makes getInstance build a new client.
        TestSupport.setStatic(AppSdkClient.class, "sInstance", null);
        // The clients hold their service binders across tests; nulling them makes each one look
        // unbound.
        TestSupport.setField(VRAccountClient.getInstance(), "mAccountService", null);
        TestSupport.setField(VRPayClient.getInstance(), "mPayService", null);
        TestSupport.setField(VRStatisticClient.getInstance(), "mVRStatisticService", null);
        return AppSdkService.install(app, SERVICE.getPackageName());
    }

    @Before
    public void setUp() {
        service = freshClientsAndService(app);
        client = AppSdkClient.getInstance();
    }

    private void init() {
        client.init(app, "app-1", "key-1");
        // Connections are delivered on the main looper, so idling here leaves all three services
        // connected before a test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service process goes away: the clients are disconnected and binding it is refused. */
    private void serviceGone() {
        VRAccountClient.getInstance().onServiceDisconnected(SERVICE);
        VRPayClient.getInstance().onServiceDisconnected(SERVICE);
        // The statistic client is left connected; only account and pay lose their service.
        shadowOf(app).declareComponentUnbindable(SERVICE);
    }

    private List<String> countEventKeys() {
        List<String> keys = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Only count-with-params broadcasts are kept, in the order sent, giving the keys the
            // client recorded.
            if ("com.mi.dlabs.vr.appsdkservice.intent.action.RECORD_COUNT_WITH_PARAMS".equals(i.getAction())) {
                keys.add(i.getStringExtra("EXTRA_STATISTIC_KEY"));
            }
        }
        return keys;
    }

    /**
     * Waits up to ten seconds for a callback that may arrive on another thread, then returns the
     * first recorded result.
     */
    private static <T> T await(CountDownLatch latch, List<T> results) throws InterruptedException {
        assertTrue("no callback", latch.await(10, TimeUnit.SECONDS));
        return results.get(0);
    }

    private static void assertThrowsIllegalArgument(Runnable call) {
        try {
            call.run();
            fail("expected IllegalArgumentException");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void initBindsTheThreeServicesAndDestroyUnbindsThem() {
        init();
        assertEquals(3, shadowOf(app).getBoundServiceConnections().size());
        assertTrue(VRAccountClient.getInstance().isVRAccountServiceAvailable());
        assertTrue(VRPayClient.getInstance().isVRPayServiceAvailable());
        assertTrue(VRStatisticClient.getInstance().isVRStatisticServiceAvailable());
        // A successful init records no statistic events.
        assertTrue(countEventKeys().isEmpty());

        client.destroy();
        // destroy unbinds all three, in the order account, pay, statistic.
        assertEquals(Arrays.asList(VRAccountClient.getInstance(), VRPayClient.getInstance(), VRStatisticClient.getInstance()),
                shadowOf(app).getUnboundServiceConnections());

        // init rejects a null context, an empty app id and a null key.
        assertThrowsIllegalArgument(() -> client.init(null, "app-1", "key-1"));
        assertThrowsIllegalArgument(() -> client.init(app, "", "key-1"));
        assertThrowsIllegalArgument(() -> client.init(app, "app-1", null));
    }

    @Test
    public void aRefusedAccountBindIsRetriedOnceThenNothingElseIsBound() {
        shadowOf(app).declareComponentUnbindable(SERVICE);
        long start = System.currentTimeMillis();
        client.init(app, "app-1", "key-1");
        // The second bind attempt comes at least 100 ms after the first.
        assertTrue(System.currentTimeMillis() - start >= 100);
        // Each failed attempt records its own key, first then second; after the second failure
        // init stops without binding pay or statistic.
        assertEquals(Arrays.asList("key_app_sdk_client_bind_vr_account_service_first_failed",
                "key_app_sdk_client_bind_vr_account_service_second_failed"), countEventKeys());
        // only the two account binds were asked for
        assertEquals(Arrays.asList(VRAccountClient.getInstance(), VRAccountClient.getInstance()),
                shadowOf(app).getBoundServiceConnections());
    }

    @Test
    public void loginDeliversTheAccountOrTheServiceError() throws Exception {
        init();
        // Copy-on-write lists because fallback callbacks may come from a background thread.
        List<Object[]> results = new CopyOnWriteArrayList<>();
        client.login((code, account) -> results.add(new Object[] {code, account}));
        // With the service bound the callback has already run when login returns. No account is
        // signed in yet, so it carries the not-signed-in code and null.
        assertEquals(AppSdkService.ERROR_NOT_SIGNED_IN, results.get(0)[0]);
        assertNull(results.get(0)[1]);

        MiVRAccountInfo account = new MiVRAccountInfo("open-1", "session-1", "Nick", "", "m");
        service.signIn(account);
        client.login((code, info) -> results.add(new Object[] {code, info}));
        assertEquals(0, results.get(1)[0]);
        // The signed-in account instance arrives unchanged, and isMiAccountLogin then reports
        // true.
        assertSame(account, results.get(1)[1]);
        assertTrue(client.isMiAccountLogin());
    }

    @Test
    public void isMiAccountLoginRebindsWhenTheServiceIsGone() {
        init();
        service.signIn(new MiVRAccountInfo("open-1", "s", "n", "", "f"));
        VRAccountClient.getInstance().onServiceDisconnected(SERVICE);
        // With the account service disconnected, isMiAccountLogin answers false and asks for a
        // rebind. Once the looper delivers the connection, it answers true.
        assertFalse(client.isMiAccountLogin());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(client.isMiAccountLogin());
    }

    @Test
    public void loginWithTheServiceGoneCallsBackMinus102Once() throws Exception {
        init();
        serviceGone();
        CountDownLatch latch = new CountDownLatch(1);
        List<Integer> codes = new CopyOnWriteArrayList<>();
        client.login((code, account) -> {
            codes.add(code);
            latch.countDown();
        });
        assertEquals(-102, (int) await(latch, codes));
        // Waits a further 200 ms to prove the fallback callback is not delivered a second time.
        Thread.sleep(200);
        assertEquals(1, codes.size());
    }

    /**
     * Builds an order from the fields the pay checks cover; the product name is fixed.
     */
    private static IPCOrderInfo order(String cpOrderId, String appId, String appKey, String openId, int amount) {
        IPCOrderInfo order = new IPCOrderInfo();
        order.setCpOrderId(cpOrderId);
        order.setAppId(appId);
        order.setAppKey(appKey);
        order.setOpenId(openId);
        order.setAmounts(amount);
        order.setProductName("Sword");
        return order;
    }

    private static class PayRecorder implements VRPayProcessListener {
        final List<Object[]> created = new CopyOnWriteArrayList<>();
        final List<IPCOrderInfo> started = new CopyOnWriteArrayList<>();
        /**
         * Counts down only on the create callback, which is the one the unreachable-service case
         * still delivers.
         */
        final CountDownLatch done = new CountDownLatch(1);

        public void onCreatePayOrderInfoCallback(int code, IPCOrderInfo order) {
            created.add(new Object[] {code, order});
            done.countDown();
        }

        public void onPayOrder3DUIStart(IPCOrderInfo order) {
            started.add(order);
        }
    }

    @Test
    public void payOrderChecksEachField() {
        init();
        PayRecorder listener = new PayRecorder();
        // One invalid field per case: a null order, an empty order id, a null app id, an empty
        // key, a null open id, and an amount of 0.
        for (IPCOrderInfo bad : new IPCOrderInfo[] {null, order("", "a", "k", "o", 1), order("c", null, "k", "o", 1),
                order("c", "a", "", "o", 1), order("c", "a", "k", null, 1), order("c", "a", "k", "o", 0)}) {
            assertThrowsIllegalArgument(() -> client.createPayOrderInfo(bad, listener));
        }
        // The four-argument form also rejects a null final argument.
        assertThrowsIllegalArgument(() ->
                VRPayClient.getInstance().createPayOrderInfo(order("c", "a", "k", "o", 1), listener, "a", null));
        // No rejected order reaches the service.
        assertTrue(service.orders.isEmpty());
    }

    @Test
    public void payOrderReachesTheServiceWhichAnswersUnpaid() {
        init();
        PayRecorder listener = new PayRecorder();
        IPCOrderInfo order = order("order-1", "app-1", "key-1", "open-1", 600);
        client.createPayOrderInfo(order, listener);
        assertEquals(Collections.singletonList(order), service.orders);
        // The 3D screen start and the create callback each fire once with the same order; the
        // service answers it as not paid.
        assertEquals(Collections.singletonList(order), listener.started);
        assertEquals(AppSdkService.ERROR_NOT_PAID, listener.created.get(0)[0]);
        assertSame(order, listener.created.get(0)[1]);
    }

    @Test
    public void payOrderWithTheServiceGoneCallsBackMinus102WithTheOrder() throws Exception {
        init();
        serviceGone();
        PayRecorder listener = new PayRecorder();
        IPCOrderInfo order = order("order-2", "app-1", "key-1", "open-1", 100);
        client.createPayOrderInfo(order, listener);
        assertTrue(listener.done.await(10, TimeUnit.SECONDS));
        // When the service is unreachable, the listener still gets -102 with the order it passed,
        // and nothing reaches the service.
        assertEquals(-102, listener.created.get(0)[0]);
        assertSame(order, listener.created.get(0)[1]);
        assertTrue(service.orders.isEmpty());
    }

    @Test
    public void payQueryPassesOpenIdAndOrderInTheirPlaces() throws Exception {
        init();
        List<Object[]> answers = new CopyOnWriteArrayList<>();
        client.queryPayOrderResult("order-1", "open-1", (paid, result) -> answers.add(new Object[] {paid, result}));
        // queryPayOrderResult takes the order id before the open id, but the service receives app
        // id, key, open id, then order id.
        assertArrayEquals(new String[] {"app-1", "key-1", "open-1", "order-1"}, service.lastQuery);
        assertEquals(false, answers.get(0)[0]);
        // The answer is unpaid and carries a result with the queried order id.
        assertEquals("order-1", ((MiVRPayResult) answers.get(0)[1]).getCpOrderId());

        serviceGone();
        CountDownLatch latch = new CountDownLatch(1);
        List<Object[]> gone = new CopyOnWriteArrayList<>();
        client.queryPayOrderResult("order-1", "open-1", (paid, result) -> {
            gone.add(new Object[] {paid, result});
            latch.countDown();
        });
        // With the service gone, the query answers false with no result.
        assertArrayEquals(new Object[] {false, null}, await(latch, gone));
    }

    @Test
    public void statisticEventsReachTheService() {
        init();
        Map<String, String> params = Collections.singletonMap("level", "3");
        client.recordCountEvent("like", "key_like");
        client.recordCountEventWithMap("like", "key_like", params);
        client.recordCalculateEvent("play", "key_time", 42);
        client.recordCalculateEventWithMap("play", "key_time", 43, params);
        client.recordStringPropertyEvent("user", "key_name", "Nick");
        client.recordNumericPropertyEvent("user", "key_age", 30);
        // Each recording call becomes one service event in call order; a params map is appended in
        // its toString form.
        assertEquals(Arrays.asList("count like key_like", "count like key_like {level=3}",
                "calculate play key_time 42", "calculate play key_time 43 {level=3}",
                "string user key_name Nick", "numeric user key_age 30"), service.statisticEvents);
    }

    @Test
    public void anEventRecordedOnTheMainThreadWhileUnboundArrivesAfterTheRebind() {
        init();
        VRStatisticClient.getInstance().onServiceDisconnected(SERVICE);
        client.recordCountEvent("like", "key_like");
        // An event recorded on the main thread while unbound is held until the rebind;
        // TestSupport.await keeps running the looper until the event arrives.
        TestSupport.await("the event after the rebind", () -> !service.statisticEvents.isEmpty());
        assertEquals(Collections.singletonList("count like key_like"), service.statisticEvents);
    }

    @Test
    public void onlyTheAccountServiceDeathReachesTheDiedListener() {
        init();
        List<String> died = new ArrayList<>();
        client.setAppSdkServiceDiedListener(() -> died.add("died"));
        new VRServiceDeathRecipient(VRServiceDeathRecipient.SERVICE_TYPE_PAY_SERVICE).binderDied();
        new VRServiceDeathRecipient(VRServiceDeathRecipient.SERVICE_TYPE_STATISTIC_SERVICE).binderDied();
        // Pay and statistic binder deaths neither notify the listener nor record an event.
        assertTrue(died.isEmpty());
        assertTrue(countEventKeys().isEmpty());

        new VRServiceDeathRecipient(VRServiceDeathRecipient.SERVICE_TYPE_ACCOUNT_SERVICE).binderDied();
        // An account binder death calls the listener once and records the service-death key.
        assertEquals(1, died.size());
        assertEquals(Collections.singletonList("key_app_sdk_client_service_death"), countEventKeys());
    }
}
