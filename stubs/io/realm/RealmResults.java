// Stand-in for Realm Java's io.realm.RealmResults: a read-only list of the stored objects a query
// matched, taken when findAll() ran (the real one is live; the callers read it straight away).
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final List<E> items;

    RealmResults(List<E> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
