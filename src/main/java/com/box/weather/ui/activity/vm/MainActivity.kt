/*
 * The main screen connects three view models to a button and a text view. The button asks the
 * theme model to download a plugin. The city list sets the title and starts weather loading for
 * the first city. Every weather feed rebuilds one shared text. getCities() is called last, after
 * all observers are in place.
 */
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
        val provider = ViewModelProvider(this)
        val mainViewModel = provider.get(MainViewModel::class.java)
        val weatherViewModel = provider.get(WeatherViewModel::class.java)
        val themeViewModel = provider.get(ThemeViewModel::class.java)
        val theme = Button(this)
        val weather = TextView(this)
        theme.setText(R.string.theme)
        theme.setOnClickListener { themeViewModel.downPlugin() }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(theme)
            addView(weather)
        })

        themeViewModel.downloadStatus.observe(this) {
            Toast.makeText(this, R.string.theme_loaded, Toast.LENGTH_SHORT).show()
        }
        mainViewModel.mCities.observe(this) { cities ->
            title = cities.joinToString { it.name }
            // first() throws on an empty list, so at least one city must already be stored.
            val id = cities.first().id
            // Each emission of the city list adds one more observer here.
            weatherViewModel.weatherNow.observe(this) {
                mainViewModel.setCondCode(it.condCode)
                // Every current reading is cached under now_ plus the city id, for example
                // now_beijing.
                CacheManager.getInstance().putCache("now_$id", it)
            }
            // The cache is asked for before the network load starts.
            weatherViewModel.loadCache(id, id)
            weatherViewModel.loadData(id, id)
        }
        val feeds = weatherViewModel.run { listOf(weatherNow, airNow, warnings, hourly, forecast) }
        // Any change to a feed rebuilds the whole text from the current values of all feeds, one
        // per line, and skips feeds that are still null.
        feeds.forEach { it.observe(this) { weather.text = feeds.mapNotNull { feed -> feed.value }.joinToString("\n") } }
        mainViewModel.getCities()
    }
}
