/*
 * Checks three client helpers under Robolectric. Each statistic call should become one broadcast
 * to the service package, with its own action and extras. The service package should switch once a
 * state provider reports platform 2. The logger should filter messages by level. The statistic
 * test reads the application's recorded broadcasts in send order, so each call's list index
 * matches its position in the calls. The logger test changes process-wide logger settings and
 * restores them in a finally block.
 */
package com.mi.dlabs.vr.appsdk.statistic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.mi.dlabs.vr.appsdk.constants.ClientConstants;
import com.mi.dlabs.vr.appsdk.debug.ClientLogger;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ClientStatisticTest {
    /**
     * Prefix shared by every expected action; each statistic kind appends its own suffix, so
     * "RECORD_COUNT" becomes the full action compared on the intent.
     */
    private static final String ACTION = "com.mi.dlabs.vr.appsdkservice.intent.action.";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the index-th broadcast the application has sent, counting from zero in send order.
     */
    private Intent broadcast(int index) {
        return shadowOf(app).getBroadcastIntents().get(index);
    }

    @Test
    public void eventsAreBroadcastToTheServicePackageWithTheirExtras() {
        Map<String, String> params = new HashMap<>();
        params.put("level", "3");
        ClientStatistic.recordCountEvent(app, "like", "key_like");
        ClientStatistic.recordCountEventWithParams(app, "like", "key_like", params);
        ClientStatistic.recordCountEventWithPackageNameParams(app, "sdk", "key_death");
        ClientStatistic.recordCalculateEvent(app, "play", "key_time", 42);
        ClientStatistic.recordStringPropertyEvent(app, "user", "key_name", "Nick");
        ClientStatistic.recordNumericPropertyEvent(app, "user", "key_age", 30);
        // A null context must send nothing: the expected count below is six, one per call with a
        // real context.
        ClientStatistic.recordCountEvent(null, "dropped", "dropped");

        // Both count-with-params calls share one action; the package-name variant differs only in
        // what it puts in the params map.
        String[] actions = {"RECORD_COUNT", "RECORD_COUNT_WITH_PARAMS", "RECORD_COUNT_WITH_PARAMS", "RECORD_CALCULATE",
                "RECORD_STRING_PROPERTY", "RECORD_NUMERIC_PROPERTY"};
        assertEquals(actions.length, shadowOf(app).getBroadcastIntents().size());
        for (int i = 0; i < actions.length; i++) {
            assertEquals(ACTION + actions[i], broadcast(i).getAction());
            assertEquals("com.mi.dlabs.vr.thor", broadcast(i).getPackage());
        }
        assertEquals("key_like", broadcast(0).getStringExtra("EXTRA_STATISTIC_KEY"));
        assertEquals(params, broadcast(1).getSerializableExtra("EXTRA_STATISTIC_PARAMS_STRING_MAP"));
        // The package-name variant is given no params by the test, yet its map must carry the
        // caller's own package name under "packageName".
        assertEquals(app.getPackageName(),
                ((Map<?, ?>) broadcast(2).getSerializableExtra("EXTRA_STATISTIC_PARAMS_STRING_MAP")).get("packageName"));
        // Calculate and numeric property values travel as long extras, so 42 and 30 are read back
        // with getLongExtra.
        assertEquals(42, broadcast(3).getLongExtra("EXTRA_STATISTIC_LONG_VALUE", 0));
        assertEquals("Nick", broadcast(4).getStringExtra("EXTRA_STATISTIC_STRING_VALUE"));
        assertEquals("user", broadcast(5).getStringExtra("EXTRA_STATISTIC_CATEGORY"));
        assertEquals(30, broadcast(5).getLongExtra("EXTRA_STATISTIC_LONG_VALUE", 0));
    }

    /** The service's state provider, answering the ironman platform. */
    public static class PlatformProvider extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers every query with a single row whose "value" column is 2, whatever the URI,
         * projection or selection.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"value"});
            cursor.addRow(new Object[] {2});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void platformTwoPicksTheOtherServicePackage() {
        // Checked before any provider exists, so this is the package chosen when no platform state
        // can be read.
        assertEquals("com.mi.dlabs.vr.thor", ClientConstants.getServicePackage(app));
        // Registering under the state authority makes later lookups reach the provider; the second
        // lookup returning the other package shows the first result was not kept.
        Robolectric.buildContentProvider(PlatformProvider.class).create("com.mi.dlabs.vr.appsdkservice.provider.state");
        assertEquals("com.mi.dlabs.vr.ironman", ClientConstants.getServicePackage(app));
    }

    /**
     * Counts log lines under the test tag whose message equals the given text exactly.
     */
    private static int logged(String message) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ClientLoggerTest")) {
            n += item.msg.equals(message) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void loggerDropsLevelsBelowTheSetOneAndIgnoresLevelsOutOfRange() {
        ClientLogger.setTag("ClientLoggerTest");
        try {
            ClientLogger.setLogLevel(ClientLogger.WARN);
            ClientLogger.i("info");
            ClientLogger.w("warning");
            // Neither 7 nor 1 may change the level: the debug line below is still expected to be
            // dropped under WARN.
            ClientLogger.setLogLevel(7);
            ClientLogger.setLogLevel(1);
            ClientLogger.d("debug");
            ClientLogger.e("error");
            assertEquals(0, logged("info") + logged("debug"));
            assertEquals(2, logged("warning") + logged("error"));
            ClientLogger.setLogLevel(ClientLogger.VERBOSE);
            ClientLogger.v("verbose");
            assertEquals(1, logged("verbose"));
        } finally {
            // Restores the most permissive level and clears the tag, so later tests log as usual.
            ClientLogger.setLogLevel(ClientLogger.VERBOSE);
            ClientLogger.setTag(null);
        }
    }
}
