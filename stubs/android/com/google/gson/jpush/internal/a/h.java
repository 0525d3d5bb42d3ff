// Stand-in for the Gson copy inside the push SDK jar (not served): only what b/b.java and internal/a/q.java use.
// internal.a.h: the reader over a parsed tree.
package com.google.gson.jpush.internal.a;

public abstract class h extends com.google.gson.jpush.b.a {

    /** Turns the name at hand into a value. */
    public abstract void o();
}
