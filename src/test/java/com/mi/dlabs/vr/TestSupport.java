package com.mi.dlabs.vr;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Project singletons outlive a test in one sandbox: tests start them afresh through this. */
public final class TestSupport {
    private TestSupport() {
    }

    public static Object getStatic(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds, and once more. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                // deliver what the condition's last step posted
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Drops each singleton's "instance", so the next getInstance makes a fresh one. */
    public static void resetInstances(Class<?>... singletons) {
        for (Class<?> singleton : singletons) {
            setStatic(singleton, "instance", null);
        }
    }

    public static void setStatic(Class<?> type, String field, Object value) {
        setField(type, null, field, value);
    }

    public static void setField(Object target, String field, Object value) {
        setField(target.getClass(), target, field, value);
    }

    private static void setField(Class<?> type, Object target, String field, Object value) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
