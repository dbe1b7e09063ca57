/*
 * Creates the shared consent, city-database and cache objects at process start, before any
 * activity can call their getInstance().
 */
package com.box.weather

import android.app.Application
import app.weather.core.cache.CacheManager
import lib.helper.app.util.ConsentHelper
import lib.weather.common.db.CityRepository

class WeatherApp : Application() {
    override fun onCreate() {
        super.onCreate()
        ConsentHelper.shared = ConsentHelper(this)
        CityRepository.shared = CityRepository(this)
        CacheManager.shared = CacheManager(cacheDir)
    }
}
