package com.box.weather

import android.Manifest.permission.*
import android.app.Activity
import android.content.DialogInterface.*
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.platform.app.InstrumentationRegistry
import app.weather.core.data.GlobalData
import com.box.weather.db.entity.CityEntity
import com.box.weather.service.WidgetService
import com.box.weather.ui.activity.vm.*
import core.lib.base.plugin.*
import lib.helper.app.util.bus.RxEventBus
import lib.weather.common.config.ScreenConfig
import lib.weather.common.db.CityRepository
import okhttp3.mockwebserver.*
import okio.Buffer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.*
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WeatherTest {
    private val app = RuntimeEnvironment.getApplication()
    private val looper = shadowOf(Looper.getMainLooper())
    private val permissions = arrayOf(ACCESS_FINE_LOCATION, READ_EXTERNAL_STORAGE)
    private var plugin: ByteArray? = null
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = MockResponse().setBody(when (request.path) {
                "/v7/weather/now?location=beijing" -> """{"condCode":"101","temp":"21","text":"Cloudy"}"""
                "/v7/air/now?location=beijing" -> """{"aqi":"42"}"""
                "/v7/warning/now?location=beijing" -> """[{"title":"Gale"}]"""
                "/v7/weather/24h?location=beijing" -> """[{"time":"13:00"}]"""
                "/v7/weather/15d?location=beijing" -> """[{"text":"Rain"},{"text":"Snow"}]"""
                else -> return plugin?.let { MockResponse().setBody(Buffer().write(it)) } ?: MockResponse().setResponseCode(404)
            })
        }
        System.setProperty("server", url("/").toString())
    }

    private fun open(intent: Intent) =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()

    // The manifest's launcher activity, started as Android does.
    private fun launch() = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    private fun consent(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        looper.idle()
    }

    private fun deny(splash: Activity) {
        val request = shadowOf(splash).lastRequestedPermission
        assertArrayEquals(permissions, request.requestedPermissions)
        splash.onRequestPermissionsResult(request.requestCode, permissions, intArrayOf(-1, -1))
    }

    private fun next(splash: Activity): Activity {
        looper.idleFor(Duration.ofMillis(800))
        assertTrue(splash.isFinishing)
        return open(shadowOf(app).nextStartedActivity)
    }

    private fun await(condition: () -> Boolean) {
        for (i in 0..500) if (!condition()) Thread.sleep(10).also { looper.idle() }
        Thread.sleep(100)
        looper.idle()
        assertTrue(condition())
    }

    private fun shown(activity: Activity) = activity.findViewById<ViewGroup>(R.id.weather)
        .let { group -> (1 until group.childCount).joinToString { (group.getChildAt(it) as TextView).text } }

    // The app's start: `mvn test -Dtest=WeatherTest#start` saves its screen to target/screen.png.
    @Test
    fun start() {
        val splash = launch()
        val screen = InstrumentationRegistry.getInstrumentation().uiAutomation.takeScreenshot()
        File("target/screen.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }

        consent(BUTTON_NEGATIVE)
        assertNull(shadowOf(splash).lastRequestedPermission)
        assertNotNull(next(splash).findViewById<TextView>(R.id.city))
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp-xxhdpi")
    fun firstStartAddsACityAndShowsItsWeatherAndThemeThenTheNextStartItsCache() {
        val codes = RxEventBus.getDefault().toObservable("change_Bg", String::class.java).test()
        var splash = launch()
        consent(BUTTON_POSITIVE)
        deny(splash)
        val addCity = next(splash)
        val service = Robolectric.buildService(WidgetService::class.java, shadowOf(app).nextStartedService).create()
        assertNotNull(shadowOf(service.get()).lastForegroundNotification)
        // 2400 px screen, no navigation bar, 24 dp = 72 px status bar, 45 dp = 135 px.
        assertEquals(2400 - 72 - 135, ScreenConfig.contentHeight)

        val add = addCity.findViewById<TextView>(R.id.add)
        add.performClick()
        assertEquals(app.getString(R.string.empty_city), ShadowToast.getTextOfLatestToast())
        addCity.findViewById<TextView>(R.id.city).text = " beijing "
        add.performClick()
        val main = open(shadowOf(app).nextStartedActivity)
        await { listOf("Cloudy", "42", "Gale", "13:00", "Snow").all { it in shown(main) } }
        assertEquals(2, GlobalData.dailyList.size)
        codes.assertValue("101").dispose()

        val theme = main.findViewById<TextView>(R.id.theme)
        theme.performClick()
        await { server.requestCount == 6 }
        assertNull(pluginResources)
        plugin = File("target/app.apk").readBytes()
        theme.performClick()
        await { ShadowToast.getTextOfLatestToast() == app.getString(R.string.theme_loaded) }
        assertEquals("Weather", pluginResources!!.run { getString(getIdentifier("app_name", "string", pluginPackageName)) })

        CityRepository.getInstance().addCity(CityEntity("paris", "Paris"))
        server.shutdown()
        splash = launch()
        deny(splash)
        val next = next(splash)
        await { "Cloudy" in shown(next) }
        assertEquals("beijing, Paris", next.title)
        assertEquals(2, GlobalData.dailyList.size)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }
}
