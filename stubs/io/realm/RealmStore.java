/*
 * Stand-in for Realm Java's API: part of a small in-memory object store written for this project
 * so the app can run on a plain JVM (not Realm's code).
 */
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The managed objects of one realm file, per model class, in insertion order. All access goes
 * through this object's lock. Managed objects are the app's own model instances; their
 * realmStore field points back here.
 */
final class RealmStore {

    private static final Map<String, RealmStore> STORES = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Model> MODELS = new ConcurrentHashMap<>();

    private final String path;
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private boolean inTransaction;

    private RealmStore(String path) {
        this.path = path;
    }

    static RealmStore forPath(String path) {
        return STORES.computeIfAbsent(path, RealmStore::new);
    }

    // ---- transactions ----

    synchronized void beginTransaction() {
        // Realm waits for another thread's write transaction to finish before starting its own,
        // but this flag is shared by every handle on the path, so a second beginTransaction from
        // any thread throws at once.
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + path);
        }
        inTransaction = true;
    }

    synchronized void commitTransaction() {
        requireTransaction();
        inTransaction = false;
    }

    private void requireTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException(
                    "Cannot modify managed objects outside of a write transaction (" + path + ").");
        }
    }

    // ---- queries ----

    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> List<E> find(Class<E> clazz, List<Field> fields, List<Object> values,
                                                      boolean firstOnly) {
        List<E> found = new ArrayList<>();
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            return found;
        }
        for (RealmObject row : table) {
            boolean match = true;
            for (int i = 0; i < fields.size() && match; i++) {
                match = Objects.equals(get(fields.get(i), row), values.get(i));
            }
            if (match) {
                found.add((E) row);
                if (firstOnly) {
                    break;
                }
            }
        }
        return found;
    }

    // ---- writes ----

    synchronized <E extends RealmObject> E upsert(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        requireTransaction();
        return cast(object, upsertOne(object));
    }

    synchronized <E extends RealmObject> List<E> upsert(Iterable<E> objects) {
        if (objects == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        requireTransaction();
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            if (object == null) {
                throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
            }
            managed.add(cast(object, upsertOne(object)));
        }
        return managed;
    }

    /**
     * Finds the stored object with the source's key (or adds a new one), then copies every field
     * into it, upserting nested models the same way so the stored graph only links stored objects.
     */
    private RealmObject upsertOne(RealmObject source) {
        Model model = model(source.getClass());
        RealmObject target = source.realmStore == this ? source : findByKey(model, source);
        if (target == null) {
            target = add(model);
        }
        for (Field field : model.fields) {
            Object value = get(field, source);
            if (value instanceof RealmObject) {
                value = upsertOne((RealmObject) value);
            }
            set(field, target, value);
        }
        return target;
    }

    /** The stored object with the source's primary key, or null (also for a model without one). */
    private RealmObject findByKey(Model model, RealmObject source) {
        // Realm's copyToRealmOrUpdate throws IllegalArgumentException for a class without
        // @PrimaryKey, but this stub returns null here, so upsertOne stores a new object on every
        // call.
        if (model.primaryKey == null) {
            return null;
        }
        Object key = get(model.primaryKey, source);
        for (RealmObject row : table(model.type)) {
            if (Objects.equals(get(model.primaryKey, row), key)) {
                return row;
            }
        }
        return null;
    }

    private RealmObject add(Model model) {
        RealmObject created = model.newInstance();
        table(model.type).add(created);
        created.realmStore = this;
        return created;
    }

    private List<RealmObject> table(Class<?> type) {
        return tables.computeIfAbsent(type, t -> new ArrayList<>());
    }

    synchronized void delete(RealmObject object) {
        requireTransaction();
        List<RealmObject> table = tables.get(object.getClass());
        boolean removed = false;
        if (table != null) {
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i) == object) {
                    table.remove(i);
                    removed = true;
                    break;
                }
            }
        }
        object.realmStore = null;
        if (!removed) {
            throw new IllegalStateException("Object is no longer stored in " + path);
        }
    }

    // ---- detached copies ----

    synchronized <E extends RealmObject> E copyFromStore(E object) {
        requireManaged(object);
        return cast(object, deepCopy(object));
    }

    synchronized <E extends RealmObject> List<E> copyFromStore(Iterable<E> objects) {
        if (objects == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            requireManaged(object);
            copies.add(cast(object, deepCopy(object)));
        }
        return copies;
    }

    private void requireManaged(RealmObject object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        if (object.realmStore != this) {
            throw new IllegalArgumentException(
                    "Only valid managed objects of this Realm can be copied (unmanaged, deleted or from another Realm).");
        }
    }

    /** A new instance of every model reached. */
    private RealmObject deepCopy(RealmObject source) {
        Model model = model(source.getClass());
        RealmObject copy = model.newInstance();
        for (Field field : model.fields) {
            Object value = get(field, source);
            if (value instanceof RealmObject) {
                // Realm's copyFromRealm copies an object that is referenced several times only
                // once, and the copies share it; this stub makes a separate copy for each
                // reference it reaches.
                value = deepCopy((RealmObject) value);
            }
            set(field, copy, value);
        }
        return copy;
    }

    // ---- reflection helpers ----

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E cast(E like, RealmObject object) {
        return (E) object;
    }

    private static Object get(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot read " + field, e);
        }
    }

    private static void set(Field field, Object owner, Object value) {
        try {
            field.set(owner, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot write " + field, e);
        }
    }

    static Model model(Class<?> type) {
        return MODELS.computeIfAbsent(type, Model::new);
    }

    /** The copied fields of a model class (its own and its superclasses' up to RealmObject). */
    static final class Model {
        final Class<?> type;
        final List<Field> fields;
        final Field primaryKey;
        private final Map<String, Field> byName = new HashMap<>();
        private volatile Constructor<?> constructor;

        Model(Class<?> type) {
            if (!RealmObject.class.isAssignableFrom(type) || type == RealmObject.class) {
                throw new IllegalArgumentException(type + " is not a subclass of RealmObject");
            }
            this.type = type;
            List<Field> found = new ArrayList<>();
            Field key = null;
            for (Class<?> c = type; c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    found.add(field);
                    byName.putIfAbsent(field.getName(), field);
                    if (key == null && field.isAnnotationPresent(PrimaryKey.class)) {
                        key = field;
                    }
                }
            }
            this.fields = Collections.unmodifiableList(found);
            this.primaryKey = key;
        }

        Field field(String name) {
            Field field = byName.get(name);
            if (field == null) {
                throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
                        + type.getSimpleName() + "'.");
            }
            return field;
        }

        RealmObject newInstance() {
            try {
                Constructor<?> c = constructor;
                if (c == null) {
                    c = type.getDeclaredConstructor();
                    c.setAccessible(true);
                    constructor = c;
                }
                return (RealmObject) c.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(type + " needs a no-argument constructor", e);
            }
        }
    }
}
