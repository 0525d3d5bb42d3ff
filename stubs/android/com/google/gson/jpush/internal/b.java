// Stand-in for the Gson copy inside the push SDK jar (not served): only what b/b.java and internal/a/q.java use.
// internal.b: type helpers.
package com.google.gson.jpush.internal;

import java.lang.reflect.Type;

public final class b {

    /** The type toResolve as seen from context; type variables are left as they are. */
    public static Type a(Type context, Class<?> contextRawType, Type toResolve) {
        return toResolve;
    }
}
