package lib.helper.app.util

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AlertDialog
import com.box.weather.R

class ConsentHelper private constructor(private val prefs: SharedPreferences) {

    interface Callback {
        fun onGranted()
        fun onDenied()
    }

    fun isGranted() = prefs.getBoolean("granted", false)

    fun request(activity: Activity, callback: Callback) {
        AlertDialog.Builder(activity).setMessage(R.string.consent).setCancelable(false)
            .setPositiveButton(R.string.agree) { _, _ ->
                prefs.edit().putBoolean("granted", true).apply()
                callback.onGranted()
            }
            .setNegativeButton(R.string.disagree) { _, _ -> callback.onDenied() }
            .show()
    }

    companion object {
        private lateinit var instance: ConsentHelper

        fun init(context: Context) {
            instance = ConsentHelper(context.getSharedPreferences("consent", Context.MODE_PRIVATE))
        }

        fun getInstance() = instance
    }
}
