// Stand-in for the host platform's transactions over the in-memory store: required() joins the thread's open
// transaction, requiresNew() starts its own; markRollback() undoes the writes made inside it when it closes.
package kd.bos.db.tx;

public class TX {

    public static TXHandle required() {
        return new TXHandle(false);
    }

    public static TXHandle requiresNew() {
        return new TXHandle(true);
    }
}
