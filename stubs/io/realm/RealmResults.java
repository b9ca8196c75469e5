/*
 * Stand-in for Realm Java's API: part of a small in-memory object store written for this project
 * so the app can run on a plain JVM (not Realm's code).
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.RandomAccess;

/**
 * Read-only list of the managed (stored) objects a query matched, taken when the query ran. It is
 * a snapshot: deleting its objects while iterating is safe, and it does not grow or shrink later.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> implements RandomAccess {

    private final List<E> rows;

    RealmResults(Collection<E> rows) {
        this.rows = new ArrayList<>(rows);
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }
}
