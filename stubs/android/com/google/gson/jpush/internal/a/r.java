// Stand-in for the Gson copy inside the push SDK jar (not served): only what b/b.java and internal/a/q.java use.
// internal.a.r: the bound field q makes for each field.
package com.google.gson.jpush.internal.a;

import java.lang.reflect.Field;

final class r extends t {

    r(q factory, String name, boolean serialized, boolean deserialized, com.google.gson.jpush.k gson,
      Field field, com.google.gson.jpush.a.a<?> type, boolean primitive) {
        super(name);
    }
}
