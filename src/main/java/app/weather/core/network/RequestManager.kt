/*
 * Makes a blocking GET for one request type and parameter, then hands the body parsed by Gson, or
 * an error text, to a callback.
 */
package app.weather.core.network

import app.common.base.api.ApiConstants
import com.google.gson.Gson
import core.lib.base.net.HttpManager
import java.lang.reflect.ParameterizedType
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

abstract class RequestCallback<T> {
    abstract fun onSuccess(data: T)
    abstract fun onError(errorMsg: String)
}

object RequestManager {

    fun getInstance() = this

    fun <T> request(type: ApiConstants.RequestType, param: String, callback: RequestCallback<T>) {
        // The parameter becomes one more path segment: for example, NETWORK_AIR_NOW with "beijing"
        // gives .../v7/air/now/beijing.
        val url = (ApiConstants.BASE_URL + type.path).toHttpUrl().newBuilder().addPathSegment(param).build()
        try {
            HttpManager.client().newCall(Request.Builder().url(url).build()).execute().use {
                if (!it.isSuccessful) return callback.onError("HTTP ${it.code}")
                // The type to parse comes from the callback's generic superclass, so the callback
                // must be a subclass that names a concrete type, such as object :
                // RequestCallback<Now>().
                val dataType = (callback.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
                callback.onSuccess(Gson().fromJson(it.body!!.charStream(), dataType))
            }
        } catch (e: Exception) {
            // Network, parse and cast failures all arrive here as their toString text; so does an
            // exception thrown inside onSuccess, so onError can follow onSuccess.
            callback.onError(e.toString())
        }
    }
}
