package base.kit.core.utils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Point

object ScreenUtils {

    fun getScreenSize(activity: Activity) = Point().also { activity.windowManager.defaultDisplay.getRealSize(it) }

    fun hasNavigationBar(context: Context) =
        systemId(context, "config_showNavigationBar", "bool").let { it != 0 && context.resources.getBoolean(it) }

    fun getNavigationBarHeight(context: Context) = dimension(context, "navigation_bar_height")

    fun getStatusBarHeight(context: Context) = dimension(context, "status_bar_height")

    fun dp2px(dp: Float) = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    private fun dimension(context: Context, name: String) =
        systemId(context, name, "dimen").let { if (it == 0) 0 else context.resources.getDimensionPixelSize(it) }

    private fun systemId(context: Context, name: String, type: String) =
        context.resources.getIdentifier(name, type, "android")
}
