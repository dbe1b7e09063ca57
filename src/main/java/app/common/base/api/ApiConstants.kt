/*
 * Holds the API root and the path that each request type adds to it, ahead of the parameter
 * segment.
 */
package app.common.base.api

object ApiConstants {
    const val BASE_URL = "https://api.weather.example/v7/"

    enum class RequestType(val path: String) {
        NETWORK_WEATHER_NOW("weather/now"),
        NETWORK_WARNINGS("warning/now"),
        NETWORK_AIR_NOW("air/now"),
        NETWORK_DAY_15("weather/15d"),
        NETWORK_HOURLY("weather/24h")
    }
}
