// Stand-in for Realm Java's io.realm.RealmQuery: conditions on a class's fields, all of which a
// stored object must meet, evaluated over the in-memory store of its Realm (see Realm).
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field f = typed(fieldName, String.class);
        conditions.add(o -> Objects.equals(Realm.read(f, o), value));
        return this;
    }

    public RealmQuery<E> lessThan(String fieldName, int value) {
        Field f = Realm.field(clazz, fieldName);
        Class<?> t = f.getType();
        if (!(t == int.class || t == long.class || t == short.class || t == byte.class
                || t == Integer.class || t == Long.class || t == Short.class || t == Byte.class)) {
            throw wrongType(fieldName, "an integer");
        }
        conditions.add(o -> {
            Object v = Realm.read(f, o);
            return v != null && ((Number) v).longValue() < value;
        });
        return this;
    }

    public RealmQuery<E> lessThan(String fieldName, Date value) {
        if (value == null) {
            throw new IllegalArgumentException("Non-null 'value' required.");
        }
        Field f = typed(fieldName, Date.class);
        conditions.add(o -> {
            Object v = Realm.read(f, o);
            return v != null && ((Date) v).before(value);
        });
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm.find(clazz, conditions));
    }

    /** The first match in insertion order, or null. */
    public E findFirst() {
        List<E> found = realm.find(clazz, conditions);
        return found.isEmpty() ? null : found.get(0);
    }

    private Field typed(String fieldName, Class<?> type) {
        Field f = Realm.field(clazz, fieldName);
        if (!type.isAssignableFrom(f.getType())) {
            throw wrongType(fieldName, type.getSimpleName());
        }
        return f;
    }

    private IllegalArgumentException wrongType(String fieldName, String expected) {
        return new IllegalArgumentException(String.format(
                "Invalid query: field '%s' in class '%s' is not %s.", fieldName, clazz.getSimpleName(), expected));
    }
}
