package com.box.weather

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.box.weather.db.entity.CityEntity
import com.box.weather.service.WidgetService
import com.box.weather.ui.activity.AddCityActivity
import com.box.weather.ui.activity.vm.MainActivity
import com.box.weather.ui.activity.vm.SplashActivity
import lib.weather.common.config.ScreenConfig
import lib.weather.common.db.CityRepository
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.*
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val permissions = arrayOf(ACCESS_FINE_LOCATION, READ_EXTERNAL_STORAGE)

    private fun start(consentButton: Int?) = Robolectric.buildActivity(SplashActivity::class.java).setup().get().also {
        if (consentButton != null) (ShadowDialog.getLatestDialog() as AlertDialog).getButton(consentButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun next(splash: SplashActivity) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800)).let {
        assertTrue(splash.isFinishing)
        shadowOf(app).nextStartedActivity
    }

    @Test
    fun agreeAsksPermissionsThenAddsTheFirstCity() {
        val splash = start(BUTTON_POSITIVE)
        val request = shadowOf(splash).lastRequestedPermission
        assertArrayEquals(permissions, request.requestedPermissions)
        splash.onRequestPermissionsResult(request.requestCode, permissions, intArrayOf(-1, -1))
        val addCity = Robolectric.buildActivity(AddCityActivity::class.java, next(splash)).setup().get()
        val service = Robolectric.buildService(WidgetService::class.java, shadowOf(app).nextStartedService).create()
        assertNotNull(shadowOf(service.get()).lastForegroundNotification)

        val add = addCity.findViewById<TextView>(R.id.add)
        add.performClick()
        assertEquals(app.getString(R.string.empty_city), ShadowToast.getTextOfLatestToast())
        addCity.findViewById<TextView>(R.id.city).text = " Beijing "
        add.performClick()
        assertTrue(addCity.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(listOf(CityEntity("Beijing", "Beijing")), CityRepository.getInstance().getAllCities())
    }

    @Test
    fun disagreeAsksNoPermissionAndGoesOn() {
        val splash = start(BUTTON_NEGATIVE)
        assertEquals(AddCityActivity::class.java.name, next(splash).component!!.className)
        assertNull(shadowOf(splash).lastRequestedPermission)
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp-xxhdpi")
    fun savedCityAndGrantedPermissionsOpenMainAndConsentIsAskedOnce() {
        CityRepository.getInstance().addCity(CityEntity("beijing", "Beijing"))
        shadowOf(app).grantPermissions(*permissions)
        for (consentButton in listOf(BUTTON_POSITIVE, null)) {
            val splash = start(consentButton)
            assertEquals(MainActivity::class.java.name, next(splash).component!!.className)
            assertNull(shadowOf(splash).lastRequestedPermission)
        }
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        // 2400 px screen, no navigation bar, 24 dp = 72 px status bar, 45 dp = 135 px.
        assertEquals(2400 - 72 - 135, ScreenConfig.contentHeight)
    }
}
