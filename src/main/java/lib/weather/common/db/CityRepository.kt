/*
 * Stores cities in a single SQLite table and reads them back in insertion order; at version 1
 * there are no upgrade steps.
 */
package lib.weather.common.db

import android.content.*
import android.database.sqlite.*
import com.box.weather.db.entity.CityEntity

class CityRepository(context: Context) : SQLiteOpenHelper(context, "city.db", null, 1) {

    /**
     * There is no key or unique constraint, so adding the same city twice keeps both rows.
     */
    override fun onCreate(db: SQLiteDatabase) = db.execSQL("CREATE TABLE city (id TEXT, name TEXT)")

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun getAllCities() = readableDatabase.rawQuery("SELECT id, name FROM city ORDER BY rowid", null).use {
        // Makes a list the size of the cursor and moves the cursor once per element, so element i
        // is row i.
        List(it.count) { _ -> it.moveToNext(); CityEntity(it.getString(0), it.getString(1)) }
    }

    fun addCity(city: CityEntity) = writableDatabase.insert("city", null, ContentValues().apply {
        put("id", city.id)
        put("name", city.name)
    })

    companion object {
        lateinit var shared: CityRepository

        fun getInstance() = shared
    }
}
