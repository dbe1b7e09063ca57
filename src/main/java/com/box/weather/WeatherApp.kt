package com.box.weather

import android.app.Application
import app.weather.core.cache.CacheManager
import lib.helper.app.util.ConsentHelper
import lib.weather.common.db.CityRepository

class WeatherApp : Application() {
    override fun onCreate() {
        super.onCreate()
        ConsentHelper.init(this)
        CityRepository.init(this)
        CacheManager.init(this)
    }
}
