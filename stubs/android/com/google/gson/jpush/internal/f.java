// Stand-in for the Gson copy inside the push SDK jar (not served): only what b/b.java and internal/a/q.java use.
// internal.f: the constructor finder.
package com.google.gson.jpush.internal;

public interface f {
    <T> ae<T> a(com.google.gson.jpush.a.a<T> type);
}
