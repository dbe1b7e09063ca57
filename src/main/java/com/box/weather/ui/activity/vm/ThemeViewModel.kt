/*
 * Downloads a plugin APK from a fixed URL into a "plugin" folder under the app cache, then loads
 * it. A flow runs the blocking OkHttp call and copies the body in 1 KB chunks, emitting the
 * whole-number percent only when it changes. After the copy it calls loadPlugin on the saved file
 * and posts true to downloadStatus. The collector only logs progress.
 */
package com.box.weather.ui.activity.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.box.weather.ui.base.BaseViewModel
import common.lib.base.ext.logD
import common.lib.base.ext.toFileName
import core.lib.base.net.HttpManager
import core.lib.base.plugin.loadPlugin
import kotlinx.coroutines.flow.flow
import java.io.File
import java.io.FileOutputStream
import okhttp3.Request

class ThemeViewModel(private val app: Application) : BaseViewModel(app) {

    /**
     * Posted true only after the file is written and loadPlugin returns; nothing here posts false.
     */
    val downloadStatus = MutableLiveData<Boolean>()

    /**
     * 下载插件
     */
    fun downPlugin() {
        val url = "https://downloads.example/weather/plugin/plugin-colorful.apk"
        val name = url.toFileName()
        var path = app.cacheDir.absolutePath + File.separator + "plugin"
        val dir = File(path)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val file = File(dir, name)
        launch {
            flow {
                val request = Request.Builder()
                    .url(url)
                    .build()

                val response = HttpManager.client().newCall(request).execute()
                response.use {
                    val buffer = ByteArray(1024)
                    val stream = response.body!!.byteStream()
                    val length = response.body!!.contentLength()
                    // Opening this stream overwrites any earlier download with the same file name.
                    FileOutputStream(file).use { os ->
                        var total: Long = 0
                        var len: Int = 0
                        var progress: Int = 0
                        while (stream.read(buffer).also { len = it } != -1) {
                            os.write(buffer, 0, len)
                            total += len.toLong()
                            // Example: 512 of 2048 bytes gives 0.25 × 100, so 25.
                            val value = (total * 1.0f / length * 100).toInt()
                            // Many 1 KB chunks round to the same percent, so only changes are
                            // emitted.
                            if (progress != value) {
                                progress = value
                                emit(value)
                            }
                        }
                        os.flush()
                    }
                    "下载完成。。。".logD()
                    // Runs after use has closed the output stream, so the plugin is read from a
                    // finished file.
                    loadPlugin(app, file.absolutePath)
                    downloadStatus.postValue(true)
                }
            }.collect {
                "progress: $it".logD()
            }
        }
    }

}
