/*
 * Global content height in pixels, 0 until it is set.
 */
package lib.weather.common.config

object ScreenConfig {
    var contentHeight = 0
}
