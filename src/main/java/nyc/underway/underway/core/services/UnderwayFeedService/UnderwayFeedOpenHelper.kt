package nyc.underway.underway.core.services.UnderwayFeedService

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Opens a downloaded feed file read-only, as it is, with no version check or schema change.
 */
class UnderwayFeedOpenHelper(context: Context, private val path: String) : SQLiteOpenHelper(context, path, null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
    }
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
    override fun getReadableDatabase(): SQLiteDatabase =
        SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)
}
