/*
 * Loads weather data for one city into LiveData fields that the UI observes. It can post a cached
 * current-conditions snapshot first, then issue network requests for current conditions, warnings,
 * air quality, the 15-day forecast and hourly data. Both load paths first record the city
 * parameter in GlobalData, so other code reading currentCityParam sees the city being loaded. Each
 * request runs in its own launch and posts with postValue, so results arrive independently and in
 * any order. A null result or an error leaves the previous value in place, and restriction is
 * never set here.
 */
package com.box.weather.ui.fragment.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.common.base.api.ApiConstants
import app.weather.core.cache.CacheManager
import app.weather.core.data.GlobalData
import app.weather.core.network.RequestCallback
import app.weather.core.network.RequestManager
import com.box.weather.bean.Air
import com.box.weather.bean.Daily
import com.box.weather.bean.Hourly
import com.box.weather.bean.Now
import com.box.weather.bean.Warning
import com.box.weather.entity.Restriction
import com.box.weather.ui.base.BaseViewModel
import com.xiangzi.adsdk.utils.JkLogUtils
import lib.android.core.log.LogUtils

class WeatherViewModel(val app: Application) : BaseViewModel(app) {
    val weatherNow = MutableLiveData<Now>()
    val warnings = MutableLiveData<List<Warning>>()
    val airNow = MutableLiveData<Air>()
    val forecast = MutableLiveData<List<Daily>>()
    val hourly = MutableLiveData<List<Hourly>>()
    val restriction = MutableLiveData<Restriction>()

    /**
     * Reads only the cache, keyed by "now_" plus cityId; for example, cityId "101" looks up
     * "now_101". Nothing is posted on a miss, so observers keep whatever value they had.
     */
    fun loadCache(cityId: String, cityParam: String) {
        updateParam(cityParam)
        launchSilent {
            (CacheManager.getInstance().getCache("now_" + cityId) as Now?)
                ?.also {
                    LogUtils.d("CACHE_WEATHER_NOW2 loadCache")
                    weatherNow.postValue(it)
                }

        }
    }

    /**
     * cityId is used here only for logging; every request is keyed by cityParam.
     */
    fun loadData(cityId: String, cityParam: String) {
        JkLogUtils.e("TMK", "mCityName:" + cityId)
        updateParam(cityParam)
        launch {
            RequestManager.getInstance().request(ApiConstants.RequestType.NETWORK_WEATHER_NOW, cityParam, object : RequestCallback<Now?>() {
                // The parameter shadows the weatherNow field, so the field is reached through
                // this@WeatherViewModel.
                override fun onSuccess(weatherNow: Now?) {
                    weatherNow?.let {
                        this@WeatherViewModel.weatherNow.postValue(it)
                    }
                }

                // Errors are ignored, so observers keep the last value, which may be the cached
                // one from loadCache.
                override fun onError(errorMsg: String) {}
            })
        }
        launch {
            RequestManager.getInstance().request(ApiConstants.RequestType.NETWORK_WARNINGS, cityParam, object : RequestCallback<List<Warning>?>() {
                override fun onSuccess(warnings: List<Warning>?) {
                    warnings?.let {
                        this@WeatherViewModel.warnings.postValue(it)
                    }
                }

                override fun onError(errorMsg: String) {}
            })
        }
        launch {
            RequestManager.getInstance().request(ApiConstants.RequestType.NETWORK_AIR_NOW, cityParam, object : RequestCallback<Air?>() {
                override fun onSuccess(airNow: Air?) {
                    airNow?.let {
                        this@WeatherViewModel.airNow.postValue(it)
                    }
                }

                override fun onError(errorMsg: String) {}
            })
        }
        launch {
        }
        // The forecast request runs in its own launch, so the forecast can also be refreshed alone
        // through loadDay15Data.
        loadDay15Data(cityParam)
        launch {
            RequestManager.getInstance().request(ApiConstants.RequestType.NETWORK_HOURLY, cityParam, object : RequestCallback<List<Hourly>?>() {
                override fun onSuccess(hourly: List<Hourly>?) {
                    hourly?.let {
                        this@WeatherViewModel.hourly.postValue(it)
                    }
                }

                override fun onError(errorMsg: String) {}
            })
        }
    }

    /**
     * Refreshes only the forecast; unlike loadData, it does not call updateParam, so
     * GlobalData.currentCityParam is left unchanged.
     */
    fun loadDay15Data(cityParam: String) {
        launch {
            RequestManager.getInstance().request(ApiConstants.RequestType.NETWORK_DAY_15, cityParam, object : RequestCallback<List<Daily>?>() {
                override fun onSuccess(daily: List<Daily>?) {
                    daily?.let {
                        forecast.postValue(it)
                        // Keep the shared daily list in sync with the latest forecast
                        GlobalData.dailyList.clear()
                        // ArrayList(it) stores a copy, so the shared list does not alias the list
                        // posted to forecast.
                        GlobalData.dailyList = ArrayList(it)
                    }
                }

                override fun onError(errorMsg: String) {}
            })
        }
        launch {
        }
    }

    /**
     * Both load paths call this before starting any request.
     */
    fun updateParam(cityParam: String) {
        GlobalData.currentCityParam = cityParam
    }
}
