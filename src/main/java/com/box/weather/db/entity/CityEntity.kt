package com.box.weather.db.entity

/** [id]: the location the weather server is asked for. */
data class CityEntity(val id: String, val name: String)
