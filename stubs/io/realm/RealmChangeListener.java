// Stand-in for Realm's RealmChangeListener interface (in-memory store for running on the JVM).
package io.realm;

/** Called after each committed transaction with the (live) collection it was registered on. */
public interface RealmChangeListener<T> {
    void onChange(T t);
}
