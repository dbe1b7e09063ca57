/*
 * String helpers: debug logging under the tag Weather, and the text after the last slash.
 */
package common.lib.base.ext

import android.util.Log

fun String.logD() = Log.d("Weather", this)

fun String.toFileName() = substringAfterLast('/')
