package com.box.weather.ui.activity.vm

import android.os.Bundle
import android.widget.*
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.weather.core.cache.CacheManager
import com.box.weather.R
import com.box.weather.ui.fragment.vm.WeatherViewModel

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val provider = ViewModelProvider(this)
        val mainViewModel = provider.get(MainViewModel::class.java)
        val weatherViewModel = provider.get(WeatherViewModel::class.java)
        val themeViewModel = provider.get(ThemeViewModel::class.java)
        var cityId = ""

        findViewById<Button>(R.id.theme).setOnClickListener { themeViewModel.downPlugin() }
        themeViewModel.downloadStatus.observe(this) {
            Toast.makeText(this, R.string.theme_loaded, Toast.LENGTH_SHORT).show()
        }
        mainViewModel.mCities.observe(this) { cities ->
            title = cities.joinToString { it.name }
            cityId = cities.first().id
            weatherViewModel.loadCache(cityId, cityId)
            weatherViewModel.loadData(cityId, cityId)
        }
        weatherViewModel.weatherNow.observe(this) {
            mainViewModel.setCondCode(it.condCode)
            CacheManager.getInstance().putCache("now_$cityId", it)
        }
        weatherViewModel.run { listOf(weatherNow, airNow, warnings, hourly, forecast) }.forEach { data ->
            val line = TextView(this)
            findViewById<LinearLayout>(R.id.weather).addView(line)
            data.observe(this) { line.text = it.toString() }
        }
        mainViewModel.getCities()
    }
}
