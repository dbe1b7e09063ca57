/*
 * Data shapes for the weather responses; only Now is Serializable, so only Now can be written
 * through CacheManager.
 */
package com.box.weather.bean

data class Now(val condCode: String, val temp: String, val text: String) : java.io.Serializable

data class Air(val aqi: String, val category: String)

data class Warning(val title: String, val text: String)

data class Hourly(val time: String, val temp: String, val text: String)

data class Daily(val date: String, val tempMax: String, val tempMin: String, val text: String)

class VersionBean
