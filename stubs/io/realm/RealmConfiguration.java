// Stand-in for Realm's RealmConfiguration class (in-memory store for running on the JVM).
package io.realm;

/** Carries no settings: the in-memory store has no file, schema or migrations. */
public class RealmConfiguration {

    private RealmConfiguration() {
    }

    public static class Builder {
        /**
         * Does nothing here; in Realm it deletes the stored file when the schema changes.
         */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
