/*
 * Stand-in for Realm Java's API: part of a small in-memory object store written for this project
 * so the app can run on a plain JVM (not Realm's code).
 */
package io.realm;

/**
 * Base class of the app's models. An instance is "managed" while realmStore points at the store
 * holding it; detached copies and objects built in code have it null. The field is transient so
 * Gson and the store's own field copying never see it.
 */
public abstract class RealmObject {

    transient volatile RealmStore realmStore;

    public RealmObject() {
    }

    /** Removes this managed object from its store; needs an open write transaction. */
    public final void deleteFromRealm() {
        RealmStore store = realmStore;
        if (store == null) {
            throw new IllegalStateException(
                    "Object not managed by Realm, so it cannot be removed (it may be a copy or already deleted).");
        }
        store.delete(this);
    }
}
