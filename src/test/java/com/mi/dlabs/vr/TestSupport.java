package com.mi.dlabs.vr;

import java.lang.reflect.Field;

/** Project singletons outlive a test in one sandbox: tests start them afresh through this. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void setStatic(Class<?> type, String field, Object value) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
