/*
 * Supplies the Realm migration: migrate changes nothing, and equals and hashCode depend only on
 * versionCode, so every Migration instance equals every other.
 */
package com.jalnero.wallet.data.migration

import io.realm.DynamicRealm
import io.realm.RealmMigration

class Migration : RealmMigration {
    val versionCode : Long = 1
    override fun migrate(realm: DynamicRealm?, oldVersion: Long, newVersion: Long) { }

    override fun hashCode() : Int {
        return versionCode.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if(other is Migration){
            return versionCode.equals(other.versionCode)
        }
        return false
    }
}
