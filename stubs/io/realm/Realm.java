// Stand-in for Realm Java's io.realm.Realm: Realm's native library does not load on this JVM, so
// this is an in-memory object store, one per configuration name, living as long as the process
// (until the next Realm.init). Objects are kept per class in insertion order; fields are read and
// written by reflection on the declared fields (a Kotlin property's backing field has its name).
// Writes (insertOrUpdate, copyToRealmOrUpdate) must happen inside a transaction, as in Realm; the
// objects a query returns are the stored ones, so changing one changes what is stored.
// Not kept from Realm: live results, rollback of a failed transaction, threads.
package io.realm;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import io.realm.annotations.PrimaryKey;

public class Realm {

    /** The work of a write transaction; Kotlin lambdas convert to it. */
    public interface Transaction {
        void execute(Realm realm);
    }

    private static final class Store {
        final Map<Class<?>, List<Object>> tables = new HashMap<>();
        int writeDepth;
    }

    private static final Map<String, Store> STORES = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final Store store;

    private Realm(RealmConfiguration configuration, Store store) {
        this.configuration = configuration;
        this.store = store;
    }

    /**
     * Also empties every store: Robolectric creates a new Application for each test and
     * VieFitApplication.onCreate calls Realm.init each time, so each test (each application start)
     * begins with an empty store.
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        STORES.clear();
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        Store store = STORES.computeIfAbsent(defaultConfiguration.getRealmFileName(), k -> new Store());
        return new Realm(defaultConfiguration, store);
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** Runs the transaction on the calling thread; the store is writable while it runs. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        synchronized (store) {
            if (store.writeDepth > 0) {
                throw new IllegalStateException("The Realm is already in a write transaction.");
            }
            store.writeDepth++;
        }
        try {
            transaction.execute(this);
        } finally {
            synchronized (store) {
                store.writeDepth--;
            }
        }
    }

    /** Realm runs it on a background thread; here it runs at once, on the calling thread, with this realm. */
    public void executeTransactionAsync(Transaction transaction) {
        executeTransaction(transaction);
    }

    /** Adds a copy of the object, or copies its fields onto the stored one with the same @PrimaryKey value. */
    public void insertOrUpdate(RealmObject object) {
        upsert(object, false);
    }

    /** As insertOrUpdate, and returns the stored object; the class must have a @PrimaryKey field. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return upsert(object, true);
    }

    private <E> E upsert(E object, boolean primaryKeyRequired) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        Class<?> clazz = object.getClass();
        Field pk = primaryKeyField(clazz);
        if (pk == null && primaryKeyRequired) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz);
        }
        synchronized (store) {
            if (store.writeDepth == 0) {
                throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
            }
            List<Object> table = store.tables.computeIfAbsent(clazz, k -> new ArrayList<>());
            if (pk != null) {
                Object key = read(pk, object);
                for (Object stored : table) {
                    if (Objects.equals(read(pk, stored), key)) {
                        copyFields(object, stored);
                        @SuppressWarnings("unchecked") E result = (E) stored;
                        return result;
                    }
                }
            }
            E copy = newInstance(object);
            copyFields(object, copy);
            table.add(copy);
            return copy;
        }
    }

    <E> List<E> find(Class<E> clazz, List<Predicate<Object>> conditions) {
        List<E> found = new ArrayList<>();
        synchronized (store) {
            List<Object> table = store.tables.get(clazz);
            if (table == null) {
                return found;
            }
            outer:
            for (Object o : table) {
                for (Predicate<Object> c : conditions) {
                    if (!c.test(o)) {
                        continue outer;
                    }
                }
                found.add(clazz.cast(o));
            }
        }
        return found;
    }

    // --- reflection ---

    private static List<Field> fields(Class<?> clazz) {
        List<Field> result = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    result.add(f);
                }
            }
        }
        return result;
    }

    private static Field primaryKeyField(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    /** The field named fieldName in clazz or a superclass; throws, as Realm does, for an unknown field. */
    static Field field(Class<?> clazz, String fieldName) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(fieldName)) {
                return f;
            }
        }
        throw new IllegalArgumentException(String.format(
                "Invalid query: field '%s' not found in class '%s'.", fieldName, clazz.getSimpleName()));
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copyFields(Object from, Object to) {
        if (from == to) {
            return;
        }
        try {
            for (Field f : fields(from.getClass())) {
                Object value = f.get(from);
                f.set(to, value instanceof Date ? new Date(((Date) value).getTime()) : value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E newInstance(E object) {
        try {
            @SuppressWarnings("unchecked") Constructor<E> ctor = (Constructor<E>) object.getClass().getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("A Realm model class needs a no-argument constructor: " + object.getClass(), e);
        }
    }
}
