package com.box.weather

import android.Manifest.permission.*
import android.app.Activity
import android.content.DialogInterface.*
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.ViewGroup
import android.widget.*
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
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.*
import weatherserver.serveWeather
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WeatherTest {
    private val app = RuntimeEnvironment.getApplication()
    private val looper = shadowOf(Looper.getMainLooper())
    private val permissions = arrayOf(ACCESS_FINE_LOCATION, READ_EXTERNAL_STORAGE)
    private val data = File("target/data").apply { deleteRecursively() }
    private val server = serveWeather(data, 0)

    init {
        System.setProperty("server", "http://127.0.0.1:${server.address.port}")
        mapOf(
            "weather/now" to """{"condCode":"101","temp":"21","text":"Cloudy"}""",
            "air/now" to """{"aqi":"42"}""",
            "warning/now" to """[{"title":"Gale"}]""",
            "weather/24h" to """[{"time":"13:00"}]""",
            "weather/15d" to """[{"text":"Rain"},{"text":"Snow"}]"""
        ).forEach { (path, json) -> File(data, "v7/$path/beijing.json").apply { parentFile!!.mkdirs() }.writeText(json) }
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

    // The view at [index] of the activity's layout.
    private fun view(activity: Activity, index: Int) =
        (shadowOf(activity).contentView as ViewGroup).getChildAt(index) as TextView

    // The app's start: `mvn test -Dtest=WeatherTest#start` saves its screen to target/screen.png.
    @Test
    fun start() {
        val splash = launch()
        val screen = InstrumentationRegistry.getInstrumentation().uiAutomation.takeScreenshot()
        File("target/screen.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }

        consent(BUTTON_NEGATIVE)
        assertNull(shadowOf(splash).lastRequestedPermission)
        assertTrue(view(next(splash), 0) is EditText)
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp-xxhdpi")
    fun firstStartAddsACityAndShowsItsWeatherAndThemeThenTheNextStartItsCache() {
        val codes = RxEventBus.getDefault().toObservable("change_Bg").test()
        var splash = launch()
        consent(BUTTON_POSITIVE)
        deny(splash)
        val addCity = next(splash)
        val service = Robolectric.buildService(WidgetService::class.java, shadowOf(app).nextStartedService).create()
        assertNotNull(shadowOf(service.get()).lastForegroundNotification)
        // 2400 px screen, no navigation bar, 24 dp = 72 px status bar, 45 dp = 135 px.
        assertEquals(2400 - 72 - 135, ScreenConfig.contentHeight)

        val add = view(addCity, 1)
        add.performClick()
        assertEquals(app.getString(R.string.empty_city), ShadowToast.getTextOfLatestToast())
        view(addCity, 0).text = " beijing "
        add.performClick()
        val main = open(shadowOf(app).nextStartedActivity)
        await { listOf("Cloudy", "42", "Gale", "13:00", "Snow").all { it in view(main, 1).text } }
        assertEquals(2, GlobalData.dailyList.size)
        codes.assertValue("101").dispose()

        val theme = view(main, 0)
        val plugin = File(app.cacheDir, "plugin/plugin-colorful.apk")
        theme.performClick()
        await { plugin.exists() }
        assertNull(pluginResources)
        File("target/app.apk").copyTo(File(data, "weather/plugin/plugin-colorful.apk"))
        theme.performClick()
        await { ShadowToast.getTextOfLatestToast() == app.getString(R.string.theme_loaded) }
        assertEquals("Weather", pluginResources!!.run { getString(getIdentifier("app_name", "string", pluginPackageName)) })

        CityRepository.getInstance().addCity(CityEntity("paris", "Paris"))
        server.stop(0)
        splash = launch()
        deny(splash)
        val next = next(splash)
        await { "Cloudy" in view(next, 1).text }
        assertEquals("beijing, Paris", next.title)
        assertEquals(2, GlobalData.dailyList.size)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }
}
