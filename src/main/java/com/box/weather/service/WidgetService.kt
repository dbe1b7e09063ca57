/*
 * A service that, when created, makes a low-importance notification channel and puts itself in the
 * foreground with a notification; binding gives null.
 */
package com.box.weather.service

import android.app.*
import android.content.Intent
import com.box.weather.R

class WidgetService : Service() {

    override fun onBind(intent: Intent?) = null

    override fun onCreate() {
        super.onCreate()
        // The channel has to exist before startForeground, because the notification names the
        // channel "widget".
        getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
            NotificationChannel("widget", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
        startForeground(1, Notification.Builder(this, "widget").setSmallIcon(android.R.drawable.ic_menu_day).build())
    }
}
