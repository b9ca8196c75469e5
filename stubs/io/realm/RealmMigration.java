/*
 * Stand-in for Realm Java's API: part of a small in-memory object store written for this project
 * so the app can run on a plain JVM (not Realm's code).
 */
package io.realm;

/** Kept in RealmConfiguration; the in-memory store has no schema versions and never calls it. */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
