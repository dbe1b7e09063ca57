/*
 * Keeps main-screen state in LiveData for observers. getCities reads every stored city from
 * CityRepository inside launchSilent and posts the list. setCondCode sends one condition code to
 * two LiveData fields and to the event bus.
 */
package com.box.weather.ui.activity.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.box.weather.bean.VersionBean
import com.box.weather.db.entity.CityEntity
import com.box.weather.ui.base.BaseViewModel
import com.xiangzi.adsdk.utils.JkLogUtils
import lib.helper.app.util.bus.RxEventBus
import lib.weather.common.db.CityRepository

class MainViewModel(val app: Application): BaseViewModel(app) {
    val mCities = MutableLiveData<List<CityEntity>>()
    val mCurCondCode = MutableLiveData<String>()
    val mCurCondCode2 = MutableLiveData<String>()

    val newVersion = MutableLiveData<VersionBean>()

    fun getCities(){
        launchSilent {
            val cities = CityRepository.getInstance().getAllCities()
            JkLogUtils.e("WeatherLog","cities:${cities.size}")
            // postValue rather than setValue, so the list can be delivered from whatever thread
            // launchSilent runs on.
            mCities.postValue(cities)
        }
    }

    fun checkVersion(){

        launchSilent {

        }
    }

    fun setCondCode(condCode: String) {
        mCurCondCode.postValue(condCode)
        mCurCondCode2.postValue(condCode)
        RxEventBus.getDefault().post( "change_Bg", condCode )
    }
}
