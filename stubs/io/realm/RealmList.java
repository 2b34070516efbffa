// Stand-in for Realm's RealmList class (in-memory store for running on the JVM).
package io.realm;

import java.util.ArrayList;

/** A plain ArrayList (Gson instantiates it through the no-arg constructor) that can be queried. */
public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }

    /** @throws IndexOutOfBoundsException when empty */
    public E first() {
        return get(0);
    }

    /** @throws IndexOutOfBoundsException when empty */
    public E last() {
        return get(size() - 1);
    }

    /** A query over this list's elements (re-read each time the query's results are re-evaluated). */
    public RealmQuery<E> where() {
        // Works on any list here, while Realm throws for an unmanaged RealmList.
        return new RealmQuery<>(() -> new ArrayList<>(this));
    }
}
