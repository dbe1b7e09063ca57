package app.weather.core.network

import app.common.base.api.ApiConstants
import com.google.gson.Gson
import core.lib.base.net.HttpManager
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

class RequestManager private constructor() {

    /** A blocking GET of [type]'s endpoint for the location [param]. */
    fun <T> request(type: ApiConstants.RequestType, param: String, callback: RequestCallback<T>) {
        val url = (ApiConstants.BASE_URL + type.path).toHttpUrl().newBuilder().addQueryParameter("location", param).build()
        val data: T = try {
            HttpManager.client().newCall(Request.Builder().url(url).build()).execute().use {
                if (!it.isSuccessful) return callback.onError("HTTP ${it.code}")
                gson.fromJson(it.body!!.charStream(), type.type)
            }
        } catch (e: Exception) {
            return callback.onError(e.toString())
        }
        callback.onSuccess(data)
    }

    companion object {
        private val gson = Gson()
        private val instance = RequestManager()

        fun getInstance() = instance
    }
}
