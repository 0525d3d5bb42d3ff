// Stand-in for the Gson copy inside the push SDK jar (not served): only what b/b.java and internal/a/q.java use.
// internal.ae: an object constructor.
package com.google.gson.jpush.internal;

public interface ae<T> {
    T a();
}
