// Stand-in for Realm Java's io.realm.Realm: Realm's native library does not load on this JVM, so
// this is an in-memory object store, one per configuration name. Objects are kept per class in
// insertion order; fields are read and written by reflection (a Kotlin property's backing field
// has its name). The objects a query returns are the stored ones, so changing one changes what is
// stored. Transactions run at once on the calling thread; nothing is rolled back.
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import io.realm.annotations.PrimaryKey;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Map<String, Map<Class<?>, List<Object>>> STORES = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private final Map<Class<?>, List<Object>> tables;
    private boolean closed;

    private Realm(Map<Class<?>, List<Object>> tables) {
        this.tables = tables;
    }

    /** Only this instance is closed; later calls on it throw, and the stored objects stay. */
    public void close() {
        closed = true;
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed.");
    }

    /**
     * Also empties every store: Robolectric creates a new Application for each test and
     * VieFitApplication.onCreate calls Realm.init each time, so each test starts empty.
     */
    public static synchronized void init(Context context) {
        STORES.clear();
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        return new Realm(STORES.computeIfAbsent(defaultConfiguration.getName(), k -> new HashMap<>()));
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void executeTransaction(Transaction transaction) {
        checkOpen();
        synchronized (tables) {
            transaction.execute(this);
        }
    }

    /** Realm runs it on a background thread; here it runs at once, on the calling thread. */
    public void executeTransactionAsync(Transaction transaction) {
        executeTransaction(transaction);
    }

    public void insertOrUpdate(RealmObject object) {
        copyToRealmOrUpdate(object);
    }

    /** Copies the fields onto the stored object with the same @PrimaryKey value, or stores a copy. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        synchronized (tables) {
            List<Object> table = tables.computeIfAbsent(object.getClass(), k -> new ArrayList<>());
            Field key = null;
            for (Field f : fields(object.getClass())) {
                if (f.isAnnotationPresent(PrimaryKey.class)) key = f;
            }
            for (Object stored : table) {
                if (key != null && Objects.equals(read(key, stored), read(key, object))) {
                    copyFields(object, stored);
                    @SuppressWarnings("unchecked") E result = (E) stored;
                    return result;
                }
            }
            try {
                @SuppressWarnings("unchecked") E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
                copyFields(object, copy);
                table.add(copy);
                return copy;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    <E> List<E> all(Class<E> clazz) {
        synchronized (tables) {
            List<E> found = new ArrayList<>();
            for (Object o : tables.getOrDefault(clazz, new ArrayList<>())) found.add(clazz.cast(o));
            return found;
        }
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> result = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                result.add(f);
            }
        }
        return result;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copyFields(Object from, Object to) {
        try {
            for (Field f : fields(from.getClass())) f.set(to, f.get(from));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
