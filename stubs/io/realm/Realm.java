/*
 * Stand-in for Realm Java's API: part of a small in-memory object store written for this project
 * so the app can run on a plain JVM (not Realm's code).
 */
package io.realm;

import android.content.Context;

import java.io.File;
import java.util.List;

/**
 * A handle on the in-memory store of one realm file. All handles on the same path share one store
 * (its objects and its write-transaction flag); a new files dir (a new Application) means a new,
 * empty store.
 */
public class Realm {

    private static final String DEFAULT_REALM_NAME = "default.realm";

    private static volatile Context applicationContext;
    private static volatile RealmConfiguration defaultConfiguration;

    private final RealmStore store;

    private Realm(RealmStore store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    /** The store of default.realm in the files dir of the context given to init. */
    public static Realm getDefaultInstance() {
        Context context = applicationContext;
        if (context == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        File file = new File(context.getFilesDir(), DEFAULT_REALM_NAME);
        return getInstanceForPath(file.getAbsolutePath());
    }

    /** A handle on the store kept for this path; getDefaultInstance and checks use it. */
    static Realm getInstanceForPath(String path) {
        return new Realm(RealmStore.forPath(path));
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        if (clazz == null) {
            throw new IllegalArgumentException("Null class given to where()");
        }
        return new RealmQuery<>(store, clazz);
    }

    /** A detached deep copy of a managed object; null or an unmanaged object throws. */
    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        return store.copyFromStore(realmObject);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        return store.copyFromStore(realmObjects);
    }

    /** Upserts by the @PrimaryKey field (nested models too) and returns the managed object. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return store.upsert(object);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        return store.upsert(objects);
    }

    public void beginTransaction() {
        store.beginTransaction();
    }

    public void commitTransaction() {
        store.commitTransaction();
    }
}
