package com.box.weather.db.entity

/** [id] is the location that the weather server is asked for. */
data class CityEntity(val id: String, val name: String)
