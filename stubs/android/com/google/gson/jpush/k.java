// Stand-in for the Gson copy inside the push SDK jar (not served): only what b/b.java and internal/a/q.java use.
// k: the Gson instance, which finds the adapter of a type.
package com.google.gson.jpush;

public interface k {
    <T> al<T> a(com.google.gson.jpush.a.a<T> type);
}
