// Stand-in for Realm's RealmResults class (in-memory store for running on the JVM).
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/**
 * A live, read-only query result: re-runs its query on access whenever the store version changed
 * since the last read. Iterators walk a snapshot, so writing while iterating is safe.
 */
public class RealmResults<E> extends AbstractList<E> {

    private final Supplier<List<E>> query;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    private List<E> rows = Collections.emptyList();
    private long readVersion = -1;

    RealmResults(Supplier<List<E>> query) {
        this.query = query;
    }

    private synchronized List<E> rows() {
        long current = Realm.version();
        if (current != readVersion) {
            rows = query.get();
            readVersion = current;
        }
        return rows;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(new ArrayList<>(rows())).iterator();
    }

    /** A query over the current elements of these results. */
    public RealmQuery<E> where() {
        return new RealmQuery<>(() -> new ArrayList<>(rows()));
    }

    /** Removes the current elements from the store; returns whether there were any. */
    public boolean deleteAllFromRealm() {
        List<E> current = rows();
        // No write transaction is required here, unlike Realm, which throws outside one.
        Realm.deleteRows(current);
        return !current.isEmpty();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        listeners.add(listener);
        Realm.listen(this, true);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        Realm.listen(this, false);
    }

    void notifyListeners() {
        for (RealmChangeListener<RealmResults<E>> listener : listeners) {
            if (listeners.contains(listener)) { // skip ones removed by an earlier listener
                listener.onChange(this);
            }
        }
    }
}
