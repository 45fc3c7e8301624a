// Stand-in for Realm Java's io.realm.RealmQuery: conditions on a class's fields, all of which a
// stored object must meet, checked over the in-memory store of its Realm (see Realm).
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
        Field f = field(fieldName);
        conditions.add(o -> Objects.equals(Realm.read(f, o), value));
        return this;
    }

    public RealmQuery<E> lessThan(String fieldName, int value) {
        Field f = field(fieldName);
        conditions.add(o -> ((Number) Realm.read(f, o)).longValue() < value);
        return this;
    }

    public RealmQuery<E> lessThan(String fieldName, Date value) {
        Field f = field(fieldName);
        conditions.add(o -> ((Date) Realm.read(f, o)).before(value));
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E o : realm.all(clazz)) {
            if (conditions.stream().allMatch(c -> c.test(o))) found.add(o);
        }
        return new RealmResults<>(found);
    }

    /** The first match in insertion order, or null. */
    public E findFirst() {
        List<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    private Field field(String fieldName) {
        for (Field f : Realm.fields(clazz)) {
            if (f.getName().equals(fieldName)) return f;
        }
        throw new IllegalArgumentException("no field " + fieldName + " in " + clazz.getSimpleName());
    }
}
