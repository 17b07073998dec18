/*
 * Stores the application context statically in onCreate; masterDatafile then opens the readable
 * master data database lazily through it, so it must not be read before onCreate.
 */
package nyc.underway.underway

import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import nyc.underway.underway.core.services.MasterDataClient.MasterDataClientHelper

class AppContext : Application() {
    companion object {
        lateinit var context: Context
        val masterDatafile: SQLiteDatabase by lazy { MasterDataClientHelper(context).readableDatabase }
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
    }
}
