// Stand-in for the Gson copy inside the push SDK jar (not served): only what b/b.java and internal/a/q.java use.
// a.a: the type token, a Type with its raw class.
package com.google.gson.jpush.a;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class a<T> {

    private final Type type;
    private final Class<? super T> rawType;

    @SuppressWarnings("unchecked")
    a(Type type) {
        this.type = type;
        if (type instanceof Class) {
            rawType = (Class<? super T>) type;
        } else if (type instanceof ParameterizedType) {
            rawType = (Class<? super T>) ((ParameterizedType) type).getRawType();
        } else {
            rawType = (Class<? super T>) Object.class;
        }
    }

    public static a<?> a(Type type) {
        return new a<Object>(type);
    }

    public final Class<? super T> a() {
        return rawType;
    }

    public final Type b() {
        return type;
    }
}
