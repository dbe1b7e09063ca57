/*
 * Keeps a consent flag in private preferences and shows a dialog to ask for consent; only Agree
 * stores true, and Disagree leaves the flag as it was.
 */
package lib.helper.app.util

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.box.weather.R

class ConsentHelper(context: Context) {
    private val prefs = context.getSharedPreferences("consent", Context.MODE_PRIVATE)

    interface Callback {
        fun onGranted()
        fun onDenied()
    }

    fun isGranted() = prefs.getBoolean("granted", false)

    fun request(activity: Activity, callback: Callback) {
        // Cancelling is turned off, so the dialog closes only through one of its two buttons.
        AlertDialog.Builder(activity).setMessage(R.string.consent).setCancelable(false)
            .setPositiveButton(R.string.agree) { _, _ ->
                prefs.edit().putBoolean("granted", true).apply()
                callback.onGranted()
            }
            .setNegativeButton(R.string.disagree) { _, _ -> callback.onDenied() }
            .show()
    }

    companion object {
        lateinit var shared: ConsentHelper

        fun getInstance() = shared
    }
}
