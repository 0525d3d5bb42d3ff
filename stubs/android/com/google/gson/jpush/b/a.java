// Stand-in for the Gson copy inside the push SDK jar (not served): only what b/b.java and internal/a/q.java use.
// b.a: the JSON reader, with the state and members that b/b.java reads.
package com.google.gson.jpush.b;

public abstract class a {

    /** The state of the token looked at next; 0 while not yet worked out. */
    int i;
    int lineNumber;

    /** Works out the state of the next token, stores it in i and answers it. */
    abstract int doPeek();

    static int access$8200(a reader) {
        return reader.doPeek();
    }

    static int access$8300(a reader) {
        return reader.lineNumber;
    }

    /** The next token. */
    public abstract Object f();

    /** The column. */
    public abstract int u();

    /** The path. */
    public abstract String q();
}
