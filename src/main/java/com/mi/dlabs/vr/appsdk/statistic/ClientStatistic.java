/*
 * Sends statistics events to the SDK service as broadcasts. Each method builds an Intent whose
 * action names the event kind, restricts it to the package chosen by
 * ClientConstants.getServicePackage, and attaches the category and key plus any value as extras
 * before sending it. A null context makes every method return without doing anything. Because the
 * package lookup queries a content provider, each call repeats that query.
 */
package com.mi.dlabs.vr.appsdk.statistic;

import android.content.Context;
import android.content.Intent;

import com.mi.dlabs.vr.appsdk.constants.ClientConstants;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ClientStatistic {

    /**
     * A plain counter event, carrying only the category and key.
     */
    public static void recordCountEvent(Context context, String category, String key) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent("com.mi.dlabs.vr.appsdkservice.intent.action.RECORD_COUNT");
        
        // Setting a package means only receivers in that package get this broadcast.
        intent.setPackage(ClientConstants.getServicePackage(context));
        
        intent.putExtra("EXTRA_STATISTIC_CATEGORY", category);
        intent.putExtra("EXTRA_STATISTIC_KEY", key);

        context.sendBroadcast(intent);
    }

    public static void recordCountEventWithParams(Context context, String category, String key, Map<String, String> params) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent("com.mi.dlabs.vr.appsdkservice.intent.action.RECORD_COUNT_WITH_PARAMS");
        
        intent.setPackage(ClientConstants.getServicePackage(context));
        
        intent.putExtra("EXTRA_STATISTIC_CATEGORY", category);
        intent.putExtra("EXTRA_STATISTIC_KEY", key);
        // The map is cast to Serializable for putExtra. A HashMap, such as the one
        // recordCountEventWithPackageNameParams builds, qualifies. A map type that is not
        // Serializable fails here with a ClassCastException.
        intent.putExtra("EXTRA_STATISTIC_PARAMS_STRING_MAP", (Serializable) params);

        context.sendBroadcast(intent);
    }

    /**
     * Builds a one-entry map with key "packageName" set to the caller's own package, then reuses
     * the params variant. The event therefore carries the sending app's identity.
     */
    public static void recordCountEventWithPackageNameParams(Context context, String category, String key) {
        if (context == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("packageName", context.getPackageName());
        recordCountEventWithParams(context, category, key, params);
    }

    /**
     * Sends the value under EXTRA_STATISTIC_LONG_VALUE, the same extra key
     * recordNumericPropertyEvent uses. The two events are told apart only by the intent action.
     */
    public static void recordCalculateEvent(Context context, String category, String key, long calculateValue) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent("com.mi.dlabs.vr.appsdkservice.intent.action.RECORD_CALCULATE");
        
        intent.setPackage(ClientConstants.getServicePackage(context));
        
        intent.putExtra("EXTRA_STATISTIC_CATEGORY", category);
        intent.putExtra("EXTRA_STATISTIC_KEY", key);
        intent.putExtra("EXTRA_STATISTIC_LONG_VALUE", calculateValue);

        context.sendBroadcast(intent);
    }

    public static void recordStringPropertyEvent(Context context, String category, String key, String propertyValue) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent("com.mi.dlabs.vr.appsdkservice.intent.action.RECORD_STRING_PROPERTY");
        
        intent.setPackage(ClientConstants.getServicePackage(context));
        
        intent.putExtra("EXTRA_STATISTIC_CATEGORY", category);
        intent.putExtra("EXTRA_STATISTIC_KEY", key);
        intent.putExtra("EXTRA_STATISTIC_STRING_VALUE", propertyValue);

        context.sendBroadcast(intent);
    }

    public static void recordNumericPropertyEvent(Context context, String category, String key, long propertyValue) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent("com.mi.dlabs.vr.appsdkservice.intent.action.RECORD_NUMERIC_PROPERTY");
        
        intent.setPackage(ClientConstants.getServicePackage(context));
        
        intent.putExtra("EXTRA_STATISTIC_CATEGORY", category);
        intent.putExtra("EXTRA_STATISTIC_KEY", key);
        intent.putExtra("EXTRA_STATISTIC_LONG_VALUE", propertyValue);

        context.sendBroadcast(intent);
    }
}
