/*
 * Loads another APK's resources and keeps the resulting Resources and the APK's package name in
 * global variables.
 */
package core.lib.base.plugin

import android.content.Context
import android.content.res.Resources

var pluginPackageName: String? = null
var pluginResources: Resources? = null

fun loadPlugin(context: Context, path: String) {
    val info = context.packageManager.getPackageArchiveInfo(path, 0) ?: error("no APK: $path")
    val appInfo = info.applicationInfo!!.apply {
        // Archive info carries no installed paths, so both source directories are pointed at the
        // file before the resources are read.
        sourceDir = path
        publicSourceDir = path
    }
    pluginResources = context.packageManager.getResourcesForApplication(appInfo)
    pluginPackageName = info.packageName
}
