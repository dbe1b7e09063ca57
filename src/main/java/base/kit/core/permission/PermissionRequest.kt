/*
 * Builds a runtime permission request step by step: permissions() records which permissions are
 * not yet granted, the two callbacks are stored, and start() either runs granted at once or asks
 * for the missing permissions and picks a callback from the result.
 */
package base.kit.core.permission

import android.content.pm.PackageManager.PERMISSION_GRANTED
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.core.content.ContextCompat

class PermissionRequest(private val activity: ComponentActivity) {
    private var missing = listOf<String>()
    private var granted = {}
    private var denied = {}

    fun permissions(vararg permissions: String) = apply {
        // The check runs at this call, not in start(); calling permissions() again replaces the
        // list.
        missing = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PERMISSION_GRANTED }
    }

    fun onGranted(action: () -> Unit) = apply { granted = action }

    fun onDenied(action: () -> Unit) = apply { denied = action }

    fun start() {
        // With nothing missing, which includes when permissions() was never called, granted runs
        // synchronously.
        if (missing.isEmpty()) return granted()
        activity.activityResultRegistry.register("permissions", RequestMultiplePermissions()) {
            // One refusal picks denied; granted runs only when every permission was allowed.
            if (false in it.values) denied() else granted()
        }.launch(missing.toTypedArray())
    }

    companion object {
        fun with(activity: ComponentActivity) = PermissionRequest(activity)
    }
}
