// Stand-in for the Gson copy inside the push SDK jar (not served): only what b/b.java and internal/a/q.java use.
// internal.af: primitive type helpers.
package com.google.gson.jpush.internal;

import java.lang.reflect.Type;

public final class af {

    public static boolean a(Type type) {
        return type instanceof Class && ((Class<?>) type).isPrimitive();
    }
}
