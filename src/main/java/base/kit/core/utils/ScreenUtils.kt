/*
 * Reads screen size and system-bar measurements from the display and the framework resources, and
 * converts dp to pixels.
 */
package base.kit.core.utils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Point

object ScreenUtils {

    fun getScreenSize(activity: Activity) = Point().also { activity.windowManager.defaultDisplay.getRealSize(it) }

    fun hasNavigationBar(context: Context) = context.resources.run {
        // Id 0 means the framework does not define the flag, which gives false.
        getIdentifier("config_showNavigationBar", "bool", "android").let { it != 0 && getBoolean(it) }
    }

    fun getNavigationBarHeight(context: Context) = dimension(context, "navigation_bar_height")

    fun getStatusBarHeight(context: Context) = dimension(context, "status_bar_height")

    /**
     * Uses the system density and adds 0.5 before truncating: 24 dp at density 3 gives 72.5, which
     * becomes 72.
     */
    fun dp2px(dp: Float) = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    private fun dimension(context: Context, name: String) = context.resources.run {
        // Gives 0 when the device defines no dimen with this name.
        getIdentifier(name, "dimen", "android").let { if (it == 0) 0 else getDimensionPixelSize(it) }
    }
}
