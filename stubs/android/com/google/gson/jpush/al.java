// Stand-in for the Gson copy inside the push SDK jar (not served): only what b/b.java and internal/a/q.java use.
// al: the type adapter.
package com.google.gson.jpush;

public abstract class al<T> {
}
