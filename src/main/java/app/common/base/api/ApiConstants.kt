package app.common.base.api

import com.box.weather.bean.Air
import com.box.weather.bean.Daily
import com.box.weather.bean.Hourly
import com.box.weather.bean.Now
import com.box.weather.bean.Warning
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object ApiConstants {
    const val BASE_URL = "https://api.weather.example/v7/"

    /** Each type names its endpoint and the type its JSON is read into. */
    enum class RequestType(val path: String, val type: Type) {
        NETWORK_WEATHER_NOW("weather/now", Now::class.java),
        NETWORK_WARNINGS("warning/now", object : TypeToken<List<Warning>>() {}.type),
        NETWORK_AIR_NOW("air/now", Air::class.java),
        NETWORK_DAY_15("weather/15d", object : TypeToken<ArrayList<Daily>>() {}.type),
        NETWORK_HOURLY("weather/24h", object : TypeToken<List<Hourly>>() {}.type)
    }
}
