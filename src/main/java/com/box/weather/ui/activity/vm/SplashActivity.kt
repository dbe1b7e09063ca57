/*
 * Chooses the first screen after the consent step and the location and storage permission prompt.
 * It starts WidgetService, stores the usable screen height in ScreenConfig and waits 800 ms. It
 * then opens AddCityActivity when no city is saved, or MainActivity otherwise, and finishes.
 * Denied consent skips the permission prompt, and either permission result continues the same way.
 */
package com.box.weather.ui.activity.vm

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import base.kit.core.permission.PermissionRequest
import base.kit.core.utils.ScreenUtils
import com.box.weather.R
import com.box.weather.service.WidgetService
import com.box.weather.ui.activity.AddCityActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.helper.app.util.ConsentHelper
import lib.weather.common.config.ScreenConfig
import lib.weather.common.db.CityRepository

class SplashActivity : AppCompatActivity(){


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        if (ConsentHelper.getInstance().isGranted()){
            grant()
        }else{
            ConsentHelper.getInstance().request(this,object : ConsentHelper.Callback{
                override fun onGranted() {
                    grant()
                }

                override fun onDenied() {
                    startIntent()
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun grant() {
        // Queues the permission request for when the main looper goes idle, so it starts after
        // onCreate's work; returning false at the end removes the handler after one run.
        Looper.myQueue().addIdleHandler {
            PermissionRequest.with(this)
                .permissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .onGranted { startIntent() }
                .onDenied { startIntent() }
                .start()
            false
        }
    }
    private fun startIntent() {
        lifecycleScope.launch {
            var cityCount = 0
            //启动服务
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(Intent(this@SplashActivity, WidgetService::class.java))
            } else {
                startService(Intent(this@SplashActivity, WidgetService::class.java))
            }
            // Reads the city count and screen size on the main thread; the 800 ms delay holds the
            // splash before navigating, and cityCount carries the result to the branch below.
            withContext(Dispatchers.Main){
                val cities = CityRepository.getInstance().getAllCities()
                cityCount = cities.size
                getScreenInfo()
                delay(800)
            }
            if (cityCount == 0){
                AddCityActivity.startActivity(this@SplashActivity,true)
            }else{
                startActivity(Intent(this@SplashActivity,MainActivity::class.java))
            }
            finish()
        }
    }

    /**
     * 获取屏幕信息
     */
    private fun getScreenInfo() {
        ScreenUtils.getScreenSize(this).apply {
            // Content height is the screen height minus the navigation bar (only when present),
            // the status bar and 45 dp; for example 2340 px minus 126, 72 and 45 dp at 3x (135)
            // gives 2007 px.
            ScreenConfig.contentHeight = this.y - (if (ScreenUtils.hasNavigationBar(this@SplashActivity)) ScreenUtils.getNavigationBarHeight(this@SplashActivity) else 0) - ScreenUtils.getStatusBarHeight(this@SplashActivity) - ScreenUtils.dp2px(45f)
        }
    }
}
