// Stand-in for the Gson copy inside the push SDK jar (not served): only what b/b.java and internal/a/q.java use.
// annotations.c: a field's serialized name and its alternates.
package com.google.gson.jpush.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface c {
    String a();

    String[] b() default {};
}
