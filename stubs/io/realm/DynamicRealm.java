/*
 * Stand-in for Realm Java's API: part of a small in-memory object store written for this project
 * so the app can run on a plain JVM (not Realm's code).
 */
package io.realm;

/** Only a type for RealmMigration's signature; the in-memory store never migrates anything. */
public class DynamicRealm {
}
