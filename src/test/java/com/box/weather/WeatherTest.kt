/*
 * Robolectric tests that start the app from its launcher activity and go through consent, the
 * permission request and the splash screen, then add a city and check the weather shown, the
 * cache, the theme plugin and a second start. A MockWebServer answers the weather paths with short
 * JSON, and the server property points the shared client at it.
 */
package com.box.weather

import android.app.Activity
import android.content.DialogInterface.*
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.ViewGroup
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.test.platform.app.InstrumentationRegistry
import app.weather.core.data.GlobalData
import com.box.weather.db.entity.CityEntity
import com.box.weather.service.WidgetService
import com.box.weather.ui.activity.vm.*
import com.box.weather.ui.fragment.vm.*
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
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            // Paths carry the /v7/ root and the city parameter. The bodies are partial, so Gson
            // leaves the missing fields null, and any other path gets the bytes of target/app.apk.
            override fun dispatch(request: RecordedRequest): MockResponse = MockResponse().setBody(when (request.path) {
                "/v7/weather/now/beijing" -> """{"condCode":"101","text":"Cloudy"}"""
                "/v7/air/now/beijing" -> """{"aqi":"42"}"""
                "/v7/warning/now/beijing" -> """[{"title":"Gale"}]"""
                "/v7/weather/24h/beijing" -> """[{"time":"13:00"}]"""
                "/v7/weather/15d/beijing" -> """[{},{"text":"Snow"}]"""
                else -> return MockResponse().setBody(Buffer().write(File("target/app.apk").readBytes()))
            })
        }
    }

    private fun open(intent: Intent) =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()

    /**
     * When a button is given, presses it on the latest AlertDialog, then runs the pending work on
     * the main looper.
     */
    private fun launch(button: Int? = null) = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!).also {
        if (button != null) (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        looper.idle()
    }

    private fun deny(splash: Activity) {
        val request = shadowOf(splash).lastRequestedPermission
        // Denies two permissions; -1 is PackageManager's denied value.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1, -1))
    }

    private fun next(splash: Activity): Activity {
        // Lets 800 ms of looper time pass; the splash must be finishing by then, and the screen it
        // started is opened.
        looper.idleFor(Duration.ofMillis(800))
        assertTrue(splash.isFinishing)
        return open(shadowOf(app).nextStartedActivity)
    }

    private fun await(condition: () -> Boolean) {
        // While the condition is false, sleeps 10 ms and idles the looper, up to 501 times, so
        // results posted from IO threads can arrive.
        for (i in 0..500) if (!condition()) Thread.sleep(10).also { looper.idle() }
        Thread.sleep(100)
        looper.idle()
        assertTrue(condition())
    }

    private fun view(activity: Activity, index: Int) =
        (shadowOf(activity).contentView as ViewGroup).getChildAt(index) as TextView

    // The README's start; Disagree goes on.
    @Test
    fun start() {
        launch()
        val screen = InstrumentationRegistry.getInstrumentation().uiAutomation.takeScreenshot()
        File("target/screen.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }

        val splash = launch(BUTTON_NEGATIVE)
        // Declining consent skips the permission request, and the flow still reaches the add-city
        // screen.
        assertNull(shadowOf(splash).lastRequestedPermission)
        assertTrue(view(next(splash), 0) is EditText)
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp-xxhdpi")
    fun firstStartAddsACityAndShowsItsWeatherAndThemeThenTheNextStartItsCache() {
        System.setProperty("server", server.url("/").toString())
        // Subscribes before the launch because PublishSubject does not replay.
        val codes = RxEventBus.getDefault().toObservable("change_Bg").test()
        var splash = launch(BUTTON_POSITIVE)
        deny(splash)
        val addCity = next(splash)
        // The start also launched WidgetService, which must post a foreground notification.
        val service = Robolectric.buildService(WidgetService::class.java, shadowOf(app).nextStartedService)
        assertNotNull(shadowOf(service.create().get()).lastForegroundNotification)
        // 2400 px - 24 dp status bar - 45 dp, at 3 px a dp.
        assertEquals(2400 - 72 - 135, ScreenConfig.contentHeight)

        val add = view(addCity, 1)
        // Clicking with the field empty only shows the empty-city toast.
        add.performClick()
        assertEquals(app.getString(R.string.empty_city), ShadowToast.getTextOfLatestToast())
        // The padded name is trimmed to beijing, which matches the mock paths.
        view(addCity, 0).text = " beijing "
        add.performClick()
        val main = open(shadowOf(app).nextStartedActivity)
        // Waits for one value from each of the five feeds.
        await { listOf("Cloudy", "42", "Gale", "13:00", "Snow").all { it in view(main, 1).text } }
        WeatherViewModel(app).apply { loadDay15Data("beijing"); await { forecast.value != null } }
        assertEquals(GlobalData.dailyList, ViewModelProvider(main as MainActivity).get(WeatherViewModel::class.java).forecast.value)
        // Code 101 is posted exactly once and is kept as the current code.
        codes.assertValue("101").dispose()
        assertEquals("101", ViewModelProvider(main).get(MainViewModel::class.java).mCurCondCode.value)

        view(main, 0).performClick()
        await { ShadowToast.getTextOfLatestToast() == app.getString(R.string.theme_loaded) }
        // The served APK carries this app's package name.
        assertEquals(app.packageName, pluginPackageName)

        CityRepository.getInstance().addCity(CityEntity("paris", "Paris"))
        // With the server stopped, the second start can show weather only from the cache.
        server.shutdown()
        splash = launch()
        deny(splash)
        val next = next(splash)
        await { "Cloudy" in view(next, 1).text }
        assertEquals("beijing, Paris", next.title)
        // The only dialog shown was the first run's consent dialog, so the second start asks
        // nothing.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }
}
