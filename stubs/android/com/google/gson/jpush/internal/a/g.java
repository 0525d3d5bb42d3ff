// Stand-in for the Gson copy inside the push SDK jar (not served): only what b/b.java and internal/a/q.java use.
// internal.a.g: the adapter a field's annotations.b names.
package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.al;
import com.google.gson.jpush.am;
import com.google.gson.jpush.internal.f;

final class g {

    static al<?> a(f constructors, com.google.gson.jpush.k gson, com.google.gson.jpush.a.a<?> type,
                   com.google.gson.jpush.annotations.b annotation) {
        Object adapter = constructors.a(com.google.gson.jpush.a.a.a(annotation.a())).a();
        if (adapter instanceof al) {
            return (al<?>) adapter;
        }
        if (adapter instanceof am) {
            return ((am) adapter).a(gson, type);
        }
        return null;
    }
}
