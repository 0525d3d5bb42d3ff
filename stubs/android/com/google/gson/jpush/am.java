// Stand-in for the Gson copy inside the push SDK jar (not served): only what b/b.java and internal/a/q.java use.
// am: the type adapter factory.
package com.google.gson.jpush;

public interface am {
    <T> al<T> a(k gson, com.google.gson.jpush.a.a<T> type);
}
