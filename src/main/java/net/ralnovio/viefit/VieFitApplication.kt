/*
 * Sets up process-wide state once at application start: a default Realm database configuration and
 * the pedometer BLE service instance.
 */
package net.ralnovio.viefit

import android.app.Application

import com.yc.pedometer.sdk.BLEServiceOperate

import io.realm.Realm
import io.realm.RealmConfiguration

class VieFitApplication: Application() {

    override fun onCreate() {
        super.onCreate()
        // Realm has to be initialised with a context before a configuration can be built or set as
        // default.
        Realm.init(this)
        // With deleteRealmIfMigrationNeeded, any schema mismatch wipes the stored database instead
        // of migrating it.
        val config = RealmConfiguration.Builder()
                .name("viefit.realm")
                .schemaVersion(1)
                .deleteRealmIfMigrationNeeded()
                .build()
        Realm.setDefaultConfiguration(config)

        // Initialise the pedometer BLE service at startup
        BLEServiceOperate.getInstance(applicationContext)
    }
}
