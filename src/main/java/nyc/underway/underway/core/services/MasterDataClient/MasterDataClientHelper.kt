/*
 * Serves a read-only SQLite database copied from a bundled asset. Each getReadableDatabase call
 * deletes the installed copy, recopies the asset into the app's database path, and then lets
 * SQLiteOpenHelper open it. Writable access is refused, and the create and upgrade hooks are empty
 * because the asset supplies the schema and rows.
 */
package nyc.underway.underway.core.services.MasterDataClient

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.io.File
import java.io.FileOutputStream

class MasterDataClientHelper(val context: Context) : SQLiteOpenHelper(
    context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        const val DATABASE_VERSION = 1
        const val DATABASE_NAME = "MasterDatafile"
    }

    override fun onCreate(db: SQLiteDatabase) {
    }
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
    override fun getWritableDatabase(): SQLiteDatabase {
        // Any caller asking for write access gets this exception, so reads must go through
        // getReadableDatabase.
        throw RuntimeException("The MasterDatafile database is not writable.")
    }
    override fun getReadableDatabase(): SQLiteDatabase {
        installOrUpdateIfNecessary()
        return super.getReadableDatabase()
    }

    private fun installDatabaseFromAssets() {
        // The asset is opened outside the try, so a missing asset surfaces as the raw IOException
        // rather than the wrapped error.
        val inputStream = context.assets.open("$DATABASE_NAME.sqlite")
        try {
            val outFile = File(context.getDatabasePath(DATABASE_NAME).path)
            val outputStream = FileOutputStream(outFile)
            inputStream.copyTo(outputStream)
            inputStream.close()
            outputStream.flush()
            outputStream.close()
        } catch (e: Throwable) {
            throw RuntimeException("The MasterDatafile database couldn't be installed.", e)
        }
    }

    // Always replaces the database with the bundled asset copy
    @Synchronized
    private fun installOrUpdateIfNecessary() {
        context.deleteDatabase(DATABASE_NAME)
        installDatabaseFromAssets()
    }
}
