package app.weather.core.cache

import android.content.Context
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/** A file a key under the cache dir, so that values outlast a restart. */
class CacheManager private constructor(private val dir: File) {

    fun putCache(key: String, value: Serializable) =
        ObjectOutputStream(File(dir, key).outputStream()).use { it.writeObject(value) }

    fun getCache(key: String): Any? = File(dir, key).takeIf { it.exists() }
        ?.let { file -> ObjectInputStream(file.inputStream()).use { it.readObject() } }

    companion object {
        private lateinit var instance: CacheManager

        fun init(context: Context) {
            instance = CacheManager(context.cacheDir)
        }

        fun getInstance() = instance
    }
}
