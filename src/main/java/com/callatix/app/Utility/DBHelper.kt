/*
 * Keeps favourite wallpaper ids as rows of one SQLite table, and each call opens the database as
 * needed. Ids go in and out one at a time and are read back all together.
 */
package com.callatix.app.Utility

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

// The ids of the wallpapers saved as favourites.
class DBHelper(context: Context) : SQLiteOpenHelper(context, "favorites.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE favorites (id INTEGER PRIMARY KEY)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun readData(): List<Int> {
        val ids = mutableListOf<Int>()
        readableDatabase.rawQuery("SELECT id FROM favorites", null).use { cursor ->
            while (cursor.moveToNext()) ids.add(cursor.getInt(0))
        }
        return ids
    }

    fun insertData(id: Int) {
        // Inserting an id that is already saved is ignored rather than failing on the primary key.
        writableDatabase.execSQL("INSERT OR IGNORE INTO favorites (id) VALUES (?)", arrayOf(id))
    }

    fun deleteData(id: Int) {
        writableDatabase.execSQL("DELETE FROM favorites WHERE id = ?", arrayOf(id))
    }
}
