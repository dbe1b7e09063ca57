/*
 * Mutable holders, shared across the process, for the current city parameter and the daily
 * forecast list.
 */
package app.weather.core.data

import com.box.weather.bean.Daily

object GlobalData {
    var currentCityParam = ""
    var dailyList = ArrayList<Daily>()
}
