// Stand-in for the host platform's transaction handle: keeps an undo journal of the store writes made inside it.
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class TXHandle implements AutoCloseable {
    private static final ThreadLocal<Deque<TXHandle>> OPEN = ThreadLocal.withInitial(ArrayDeque::new);
    private final TXHandle owner;
    private final List<Runnable> undo = new ArrayList<>();
    private boolean rollback;

    TXHandle(boolean requiresNew) {
        Deque<TXHandle> open = OPEN.get();
        owner = requiresNew || open.isEmpty() ? this : open.peek().owner;
        open.push(this);
    }

    public void markRollback() {
        owner.rollback = true;
    }

    public void close() {
        OPEN.get().remove(this);
        if (owner == this && rollback) {
            for (int i = undo.size() - 1; i >= 0; i--) {
                undo.get(i).run();
            }
        }
    }

    /** Records how to undo a store write made on this thread (nothing when no transaction is open). */
    public static void journal(Runnable step) {
        TXHandle current = OPEN.get().peek();
        if (current != null) {
            current.owner.undo.add(step);
        }
    }
}
