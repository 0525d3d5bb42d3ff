// Stand-in for the Gson copy inside the push SDK jar (not served): only what b/b.java and internal/a/q.java use.
// internal.s: the excluder of classes and fields.
package com.google.gson.jpush.internal;

import java.lang.reflect.Field;

public interface s {
    boolean a(Class<?> type, boolean serialize);

    boolean a(Field field, boolean serialize);
}
