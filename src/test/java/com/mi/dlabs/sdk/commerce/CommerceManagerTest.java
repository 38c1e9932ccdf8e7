/*
 * Runs CommerceManager end to end against an in-process AppSdkService. It registers with an app id
 * and key, logs in, creates a bill, and then kills the account service's binder. EngineCallback
 * stands in for the engine and records what reaches it.
 */
package com.mi.dlabs.sdk.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.mi.dlabs.vr.TestSupport;
import com.mi.dlabs.vr.appsdk.client.AppSdkClientTest;
import com.mi.dlabs.vr.appsdk.client.VRServiceDeathRecipient;
import com.mi.dlabs.vr.appsdkservice.AppSdkService;
import com.mi.dlabs.vr.appsdkservice.data.IPCOrderInfo;
import com.mi.dlabs.vr.appsdkservice.data.MiVRAccountInfo;
import com.mi.dlabs.vr.sdk.OtgTools;
import com.mi.dlabs.vr.sdk.SensorAPI;
import com.mi.dlabs.vr.sdk.ServiceMgr;
import com.mi.dlabs.vr.sdk.UsbTools;
import com.mi.dlabs.vr.sdk.VrServiceClient;
import com.mi.dlabs.vr.stubs.VrCore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommerceManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Stores each callback's error code and object in arrival order, so the test can index the
     * first login and the first bill.
     */
    private static class EngineCallback implements IPaymentCallback {
        final List<Object[]> logins = new ArrayList<>();
        final List<Object[]> bills = new ArrayList<>();

        public void OnLoginFinished(int errorCode, MiVRAccountInfo accountInfo) {
            logins.add(new Object[] {errorCode, accountInfo});
        }

        public void OnCreateBillFinished(int errorCode, IPCOrderInfo orderInfo) {
            bills.add(new Object[] {errorCode, orderInfo});
        }
    }

    @Test
    public void loginAndBillReachTheEngineAndThe3DPayScreenReleasesTheSensors() {
        VrCore.load();
        // These singletons survive from earlier tests in the same sandbox; dropping them makes the
        // manager build fresh ones.
        TestSupport.resetInstances(VrServiceClient.class, OtgTools.class, ServiceMgr.class, UsbTools.class);
        AppSdkService service = AppSdkClientTest.freshClientsAndService(app);
        service.signIn(new MiVRAccountInfo("open-1", "session-1", "Nick", "", "m"));
        EngineCallback engine = new EngineCallback();
        CommerceManager commerce = new CommerceManager();
        commerce.registerPayService(app, "app-1", "key-1", engine);
        // Binding completes on the main looper, so idling it delivers the account, pay and
        // statistic connections.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, shadowOf(app).getBoundServiceConnections().size());

        commerce.login();
        // The service has a signed-in account, so login reports code 0 with that account's open
        // id.
        assertEquals(0, engine.logins.get(0)[0]);
        assertEquals("open-1", ((MiVRAccountInfo) engine.logins.get(0)[1]).getOpenId());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sensors are initialised first so the test can see the bill flow release them.
        SensorAPI.initSensors(activity);
        assertTrue(SensorAPI.isSensorsInited());
        commerce.createPaymentBill("order-1", "Sword", "open-1", 600);
        // The order sent carries the bill's arguments together with the app id and key given at
        // registration; the amount 600 passes through unchanged.
        IPCOrderInfo sent = service.orders.get(0);
        assertEquals("order-1", sent.getCpOrderId());
        assertEquals("app-1", sent.getAppId());
        assertEquals("key-1", sent.getAppKey());
        assertEquals(600, sent.getAmounts());
        // The service answers every new order as not paid, and that code and the same order reach
        // the engine.
        assertEquals(AppSdkService.ERROR_NOT_PAID, engine.bills.get(0)[0]);
        assertEquals(sent, engine.bills.get(0)[1]);
        // Starting the 3D pay screen has shut the sensors down.
        assertFalse(SensorAPI.isSensorsInited());

        // the account service dies: the client is initialised again
        new VRServiceDeathRecipient(VRServiceDeathRecipient.SERVICE_TYPE_ACCOUNT_SERVICE).binderDied();
        // Six connections: the three from registration, which are still listed, plus three new
        // binds.
        assertEquals(6, shadowOf(app).getBoundServiceConnections().size());
    }
}
