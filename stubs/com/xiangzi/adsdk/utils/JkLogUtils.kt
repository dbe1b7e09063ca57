// Stand-in for the ad SDK's log helper: it writes to the Android log.
package com.xiangzi.adsdk.utils

import android.util.Log

object JkLogUtils {
    fun e(tag: String, msg: String) = Log.e(tag, msg)
}
