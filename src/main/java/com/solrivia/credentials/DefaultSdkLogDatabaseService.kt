/*
 * Stores SDK logs as JSON text in a single SQLite table and hands them back in batches of a fixed
 * size. The database is opened once at construction. If opening throws, the handle stays null and
 * both operations return failures that include the saved error message. save appends logs and
 * trims the table to the newest 500 rows, and shiftExactly reads exactly the requested number of
 * readable rows and deletes only those. Both run on the IO dispatcher.
 */
package com.solrivia.credentials

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import com.solrivia.credentials.SdkLogDatabaseService.*

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DefaultSdkLogDatabaseService(
    context: Context,
) : SdkLogDatabaseService {

    /**
     * Null only when opening failed in init, and each method checks it before touching the
     * database.
     */
    private val db: SQLiteDatabase?
    private var databaseCreateError: String? = null

    init {
        db = try {
            // writableDatabase opens or creates the file and runs DBHelper.onCreate on first use;
            // only SQLiteException is caught here.
            DBHelper(context).writableDatabase
        } catch (error: SQLiteException) {
            databaseCreateError = error.message
            null
        }
    }

    override suspend fun save(logs: List<SdkLog>): SdkLogSaveResult = withContext(Dispatchers.IO) {
        if (db == null) {
            val errorMessage = if (databaseCreateError != null) {
                "database is null: $databaseCreateError"
            } else {
                "database is null"
            }
            return@withContext SdkLogSaveFailure(errorMessage)
        }
        logs.forEach { log ->
            db.insert(DBHelper.TABLE_LOG, null, ContentValues().apply {
                put(DBHelper.FIELD_CONTENT, log.toJsonString())
            })
        }
        // The count is taken after the inserts, so the trim also accounts for the logs just added.
        val logsCount = db.rawQuery("select count(*) from ${DBHelper.TABLE_LOG}", null).use {
            it.moveToFirst()
            it.getInt(0)
        }
        // Drop the oldest entries so that at most LIMIT_TO_SAVE remain.
        if (logsCount > LIMIT_TO_SAVE) {
            // For example, 520 rows after inserting gives deleteCount 20. Autoincrement ids grow
            // with insertion, so the 20 lowest ids are the oldest rows.
            val deleteCount = logsCount - LIMIT_TO_SAVE
            val ids = mutableListOf<String>()
            db.rawQuery("select ${DBHelper.FIELD_ID} from ${DBHelper.TABLE_LOG} order by ${DBHelper.FIELD_ID} asc limit $deleteCount", null).use { cursor ->
                while (cursor.moveToNext()) {
                    val id = cursor.getString(cursor.getColumnIndex(DBHelper.FIELD_ID))
                    ids.add(id)
                }
            }
            ids.forEach {
                db.delete(DBHelper.TABLE_LOG, "${DBHelper.FIELD_ID}=?", arrayOf(it))
            }
        }
        SdkLogSaveSuccess
    }

    override suspend fun shiftExactly(limit: Int): SdkLogDataLoadResult = withContext(Dispatchers.IO) {
        if (db == null) {
            val errorMessage = if (databaseCreateError != null) {
                "database is null: $databaseCreateError"
            } else {
                "database is null"
            }
            return@withContext SdkLogDataLoadFailure(errorMessage)
        }
        val logs = mutableListOf<SdkLog>()
        val ids = mutableListOf<String>()
        try {
            // No ordering is requested, so rows come back in whatever order SQLite returns them,
            // not necessarily oldest first.
            db.query(
                DBHelper.TABLE_LOG,
                null,
                null,
                null,
                null,
                null,
                null,
                null
            ).use { cursor ->
                // Reads on past unreadable rows until limit readable ones are found.
                while (logs.size < limit && cursor.moveToNext()) {
                    kotlin.runCatching {
                        val contentJson = cursor.getString(cursor.getColumnIndex(DBHelper.FIELD_CONTENT))
                        val log = SdkLog.fromJsonString(contentJson)
                        logs.add(log)
                        val id = cursor.getString(cursor.getColumnIndex(DBHelper.FIELD_ID))
                        ids.add(id)
                    }
                }
            }
        } catch (error: Exception) {
            return@withContext SdkLogDataLoadFailure(error.message ?: "database error")
        }
        // This is all-or-nothing. With fewer than limit readable rows in the table, nothing is
        // deleted and the rows remain for a later call.
        if (logs.size < limit) {
            return@withContext SdkLogDataLoadFailure("logs count less than $limit")
        }
        // Deletes one row per collected id, so exactly the rows returned in logs are removed.
        ids.forEach {
            db.delete(DBHelper.TABLE_LOG, "${DBHelper.FIELD_ID}=?", arrayOf(it))
        }
        SdkLogDataLoadSuccess(logs)
    }

    private class DBHelper(context: Context) : SQLiteOpenHelper(context, "Log", null, DB_VERSION) {

        override fun onCreate(db: SQLiteDatabase) {
            // AUTOINCREMENT keeps ids from being reused after deletes, which the oldest-first trim
            // in save depends on.
            db.execSQL("create table $TABLE_LOG ($FIELD_ID integer primary key autoincrement,$FIELD_CONTENT text);")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

        companion object {
            /**
             * Version passed to SQLiteOpenHelper; onCreate runs only when the database file is
             * new.
             */
            const val DB_VERSION = 2
            const val TABLE_LOG = "log"
            const val FIELD_ID = "id"
            const val FIELD_CONTENT = "content"
        }
    }

    companion object {
        private const val LIMIT_TO_SAVE = 500
    }
}
