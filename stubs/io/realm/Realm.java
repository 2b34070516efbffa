// Stand-in for Realm's Realm class (in-memory store for running on the JVM).
package io.realm;

import android.content.Context;
import io.realm.annotations.PrimaryKey;
import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A handle on one process-wide in-memory store. Every {@link #getDefaultInstance()} call returns a
 * new handle; closing a handle only marks that handle closed. Tables are keyed by the concrete class
 * and hold the stored instances themselves (no copies). Rows of a class with a {@link PrimaryKey}
 * field are replaced by key; other classes keep each instance once.
 */
public final class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Object LOCK = new Object();
    private static final Map<Class<?>, LinkedHashMap<Object, RealmObject>> TABLES = new HashMap<>();
    private static final Set<RealmResults<?>> LISTENING = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final ThreadLocal<int[]> TX_DEPTH = ThreadLocal.withInitial(() -> new int[1]);
    private static final Map<Class<?>, Optional<Field>> PRIMARY_KEYS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, List<Field>> LINK_FIELDS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new ConcurrentHashMap<>();
    private static volatile long version;
    private static volatile RealmConfiguration defaultConfiguration;

    private volatile boolean closed;

    private Realm() {
    }

    /** Starts from an empty store, as a new install's database directory would. */
    public static void init(Context context) {
        synchronized (LOCK) {
            TABLES.clear();
            LISTENING.clear();
            version++;
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        // The configuration is kept but never read, so its name, schema version and migration
        // settings change nothing here.
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        // Never throws here, even before init; Realm throws IllegalStateException when no default
        // configuration has been set.
        return new Realm();
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        // Nothing else checks this flag, so a closed handle still reads and writes; Realm throws
        // IllegalStateException on such use.
        closed = true;
    }

    /** Runs the body; when the outermost transaction ends normally, bumps the version and fires listeners. */
    public void executeTransaction(Transaction transaction) {
        int[] depth = TX_DEPTH.get();
        depth[0]++;
        // Nesting is allowed and a throwing body leaves its writes in place; Realm rejects a
        // nested write transaction and rolls back on failure.
        try {
            transaction.execute(this);
        } finally {
            depth[0]--;
        }
        if (depth[0] == 0) {
            List<RealmResults<?>> targets;
            synchronized (LOCK) {
                version++;
                targets = new ArrayList<>(LISTENING);
            }
            // Listeners run synchronously on this thread before executeTransaction returns, while
            // Realm delivers change notifications later through the thread's looper.
            for (RealmResults<?> results : targets) {
                results.notifyListeners();
            }
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(() -> rows(clazz));
    }

    public void delete(Class<? extends RealmObject> clazz) {
        synchronized (LOCK) {
            TABLES.remove(clazz);
            version++;
        }
    }

    public void insertOrUpdate(RealmObject object) {
        // No write transaction is required here; Realm throws IllegalStateException for writes
        // made outside one.
        synchronized (LOCK) {
            store(object, Collections.newSetFromMap(new IdentityHashMap<>()));
            version++;
        }
    }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        synchronized (LOCK) {
            Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
            for (RealmObject object : objects) {
                store(object, seen);
            }
            version++;
        }
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        // Classes with no primary key are accepted here; Realm's copyToRealmOrUpdate throws
        // IllegalArgumentException for them.
        insertOrUpdate(object);
        return object;
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> list = copyFromRealm(objects);
        insertOrUpdate(list);
        return list;
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        // The list holds the stored instances themselves, so edits reach the store without a
        // transaction; Realm returns detached copies.
        List<E> list = new ArrayList<>();
        for (E object : objects) {
            list.add(object);
        }
        return list;
    }

    // ---- store internals (package-private, used by RealmQuery / RealmResults) ----

    static long version() {
        return version;
    }

    @SuppressWarnings("unchecked")
    static <E> List<E> rows(Class<E> clazz) {
        synchronized (LOCK) {
            LinkedHashMap<Object, RealmObject> table = TABLES.get(clazz);
            return table == null ? new ArrayList<>() : new ArrayList<>((Collection<E>) table.values());
        }
    }

    /** Removes exactly these instances from their tables. */
    static void deleteRows(Collection<?> objects) {
        synchronized (LOCK) {
            for (Object object : objects) {
                if (object instanceof RealmObject) {
                    LinkedHashMap<Object, RealmObject> table = TABLES.get(object.getClass());
                    Object key = keyOf((RealmObject) object);
                    if (table != null && table.get(key) == object) {
                        table.remove(key);
                    }
                }
            }
            version++;
        }
    }

    static void listen(RealmResults<?> results, boolean on) {
        synchronized (LOCK) {
            if (on) {
                LISTENING.add(results);
            } else {
                LISTENING.remove(results);
            }
        }
    }

    /** Reads the named field (declared in the object's class or a superclass). */
    static Object read(Object object, String name) {
        Class<?> clazz = object.getClass();
        Field field = FIELDS.computeIfAbsent(clazz, c -> new ConcurrentHashMap<>()).get(name);
        if (field == null) {
            for (Class<?> c = clazz; c != null && field == null; c = c.getSuperclass()) {
                try {
                    field = c.getDeclaredField(name);
                } catch (NoSuchFieldException ignored) {
                    // look in the superclass
                }
            }
            if (field == null) {
                throw new IllegalArgumentException("No field '" + name + "' in " + clazz.getName());
            }
            field.setAccessible(true);
            FIELDS.get(clazz).put(name, field);
        }
        return get(field, object);
    }

    private static void store(Object object, Set<Object> seen) {
        if (!(object instanceof RealmObject) || !seen.add(object)) {
            return;
        }
        RealmObject row = (RealmObject) object;
        TABLES.computeIfAbsent(row.getClass(), c -> new LinkedHashMap<>()).put(keyOf(row), row);
        for (Field field : linkFields(row.getClass())) {
            Object value = get(field, row);
            if (value instanceof Iterable) {
                for (Object element : (Iterable<?>) value) {
                    store(element, seen);
                }
            } else {
                store(value, seen);
            }
        }
    }

    private static Object keyOf(RealmObject row) {
        Optional<Field> pk = PRIMARY_KEYS.computeIfAbsent(row.getClass(), c -> {
            for (Field field : instanceFields(c)) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    return Optional.of(field);
                }
            }
            return Optional.empty();
        });
        return pk.isPresent() ? get(pk.get(), row) : new Identity(row);
    }

    /** Fields that may hold a linked RealmObject or a list of them. */
    private static List<Field> linkFields(Class<?> clazz) {
        return LINK_FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> links = new ArrayList<>();
            for (Field field : instanceFields(c)) {
                Class<?> type = field.getType();
                if (!type.isPrimitive() && !type.isArray() && type != String.class && !Number.class.isAssignableFrom(type)) {
                    links.add(field);
                }
            }
            return links;
        });
    }

    private static List<Field> instanceFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mods = field.getModifiers();
                if (!Modifier.isStatic(mods) && !Modifier.isTransient(mods)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Row key for classes without a primary key: the instance itself, compared by identity. */
    private static final class Identity {
        private final Object object;

        Identity(Object object) {
            this.object = object;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Identity && ((Identity) other).object == object;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(object);
        }
    }
}
