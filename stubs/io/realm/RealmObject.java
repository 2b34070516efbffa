// Stand-in for Realm's RealmObject class (in-memory store for running on the JVM).
package io.realm;

/**
 * Base class of stored model objects. Deliberately has no instance fields: subclasses are
 * serialised by Gson, and any field here would leak into their JSON.
 */
public abstract class RealmObject {
}
