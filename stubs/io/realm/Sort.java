// Stand-in for Realm's Sort enum (in-memory store for running on the JVM).
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
