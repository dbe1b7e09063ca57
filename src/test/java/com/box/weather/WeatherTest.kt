package com.box.weather

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import app.weather.core.cache.CacheManager
import app.weather.core.data.GlobalData
import com.box.weather.bean.Now
import com.box.weather.db.entity.CityEntity
import com.box.weather.ui.activity.vm.MainActivity
import com.box.weather.ui.activity.vm.ThemeViewModel
import com.box.weather.ui.fragment.vm.WeatherViewModel
import core.lib.base.plugin.pluginPackageName
import core.lib.base.plugin.pluginResources
import lib.helper.app.util.bus.RxEventBus
import lib.weather.common.db.CityRepository
import okhttp3.mockwebserver.*
import okio.Buffer
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WeatherTest {
    private val app = RuntimeEnvironment.getApplication()
    private val plugin = Buffer()
    private val feeds = mapOf(
        "/v7/weather/now" to """{"condCode":"101","temp":"21","text":"Cloudy"}""",
        "/v7/air/now" to """{"aqi":"42"}""",
        "/v7/warning/now" to """[{"title":"Gale"}]""",
        "/v7/weather/24h" to """[{"time":"13:00"}]""",
        "/v7/weather/15d" to """[{"text":"Rain"},{"text":"Snow"}]""")
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.queryParameter("location")) {
                "beijing" -> MockResponse().setBody(feeds[request.requestUrl!!.encodedPath]!!)
                "empty" -> MockResponse()
                else -> if (plugin.size > 0) MockResponse().setBody(plugin) else MockResponse().setResponseCode(404)
            }
        }
        System.setProperty("server", url("/").toString())
    }

    @After
    fun tearDown() = server.shutdown()

    /** Runs the main looper until [condition] holds, then lets what is on its way land. */
    private fun await(condition: () -> Boolean) {
        for (i in 0..500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) break
            Thread.sleep(10)
        }
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(condition())
    }

    private fun shown(activity: MainActivity) = activity.findViewById<ViewGroup>(R.id.weather)
        .let { group -> (1 until group.childCount).joinToString { (group.getChildAt(it) as TextView).text } }

    @Test
    fun mainScreenShowsTheFirstCityAndCachesNowForTheNextStart() {
        CityRepository.getInstance().addCity(CityEntity("beijing", "Beijing"))
        CityRepository.getInstance().addCity(CityEntity("paris", "Paris"))
        val codes = RxEventBus.getDefault().toObservable("change_Bg", String::class.java).test()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        await { listOf("Cloudy", "42", "Gale", "13:00", "Snow").all { it in shown(activity) } }
        assertEquals("Beijing, Paris", activity.title)
        assertEquals(2, GlobalData.dailyList.size)
        codes.assertValue("101").dispose()
        assertEquals(Now("101", "21", "Cloudy"), CacheManager.getInstance().getCache("now_beijing"))

        server.shutdown()
        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        await { "Cloudy" in shown(next) }
    }

    @Test
    fun errorsAndEmptyAnswersKeepTheLastValues() {
        val viewModel = WeatherViewModel(app)
        val feeds = viewModel.run { listOf(weatherNow, airNow, warnings, hourly, forecast) }
        viewModel.loadData("beijing", "beijing")
        await { feeds.all { it.value != null } }
        val values = feeds.map { it.value } + listOf(GlobalData.dailyList)
        viewModel.loadData("nowhere", "nowhere")
        viewModel.loadData("empty", "empty")
        viewModel.loadCache("nowhere", "nowhere")
        await { server.requestCount == 15 }
        assertEquals(values, feeds.map { it.value } + listOf(GlobalData.dailyList))
        assertEquals("nowhere", GlobalData.currentCityParam)
    }

    @Test
    fun themeButtonLoadsThePluginAndA404LoadsNothing() {
        val missing = ThemeViewModel(app)
        missing.downPlugin()
        await { server.requestCount == 1 }
        assertNull(missing.downloadStatus.value ?: pluginResources)

        plugin.write(File("target/app.apk").readBytes())
        CityRepository.getInstance().addCity(CityEntity("beijing", "Beijing"))
        Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<TextView>(R.id.theme).performClick()
        await { ShadowToast.getTextOfLatestToast() == app.getString(R.string.theme_loaded) }
        assertTrue(File(app.cacheDir, "plugin/plugin-colorful.apk").exists())
        assertEquals("com.box.weather", pluginPackageName)
        assertEquals("Weather", pluginResources!!.run { getString(getIdentifier("app_name", "string", pluginPackageName)) })
    }
}
