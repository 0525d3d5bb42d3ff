// Stand-in for the Gson copy inside the push SDK jar (not served): only what b/b.java and internal/a/q.java use.
// internal.a.s: the adapter q makes, a constructor and the bound fields.
package com.google.gson.jpush.internal.a;

import java.util.Map;

final class s<T> extends com.google.gson.jpush.al<T> {

    s(com.google.gson.jpush.internal.ae<T> constructor, Map<String, t> boundFields, byte unused) {
    }
}
