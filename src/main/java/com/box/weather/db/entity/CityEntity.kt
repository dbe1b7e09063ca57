/*
 * A saved city: its id, which serves as the request parameter, and its display name.
 */
package com.box.weather.db.entity

data class CityEntity(val id: String, val name: String)
