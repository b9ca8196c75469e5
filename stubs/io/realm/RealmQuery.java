/*
 * Stand-in for Realm Java's API: part of a small in-memory object store written for this project
 * so the app can run on a plain JVM (not Realm's code).
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** A query over one model class of a store; conditions are ANDed and run at findAll/findFirst. */
public class RealmQuery<E extends RealmObject> {

    private final RealmStore store;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    /** Keeps objects whose field (the backing field, by name) equals value. */
    public RealmQuery<E> equalTo(String fieldName, Object value) {
        fields.add(RealmStore.model(clazz).field(fieldName));
        values.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(store.find(clazz, fields, values, false));
    }

    /** The first matching managed object, or null when none matches. */
    public E findFirst() {
        List<E> found = store.find(clazz, fields, values, true);
        return found.isEmpty() ? null : found.get(0);
    }
}
