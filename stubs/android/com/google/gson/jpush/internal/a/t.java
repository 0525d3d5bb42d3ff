// Stand-in for the Gson copy inside the push SDK jar (not served): only what b/b.java and internal/a/q.java use.
// internal.a.t: a field bound to its JSON name.
package com.google.gson.jpush.internal.a;

class t {

    final String g;

    t(String name) {
        this.g = name;
    }
}
