/*
 * Stores and reads Java-serialized objects as files named by key in one directory, through a
 * shared instance that is set at startup.
 */
package app.weather.core.cache

import java.io.*

class CacheManager(private val dir: File) {

    fun putCache(key: String, value: Serializable) =
        ObjectOutputStream(File(dir, key).outputStream()).use { it.writeObject(value) }

    // Gives null when no file exists for the key; otherwise it deserializes whatever object the
    // file holds.
    fun getCache(key: String): Any? = File(dir, key).takeIf { it.exists() }
        ?.let { file -> ObjectInputStream(file.inputStream()).use { it.readObject() } }

    companion object {
        lateinit var shared: CacheManager

        fun getInstance() = shared
    }
}
