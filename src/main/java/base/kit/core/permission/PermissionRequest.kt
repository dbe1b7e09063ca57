package base.kit.core.permission

import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

class PermissionRequest private constructor(private val activity: ComponentActivity) {
    private var permissions = listOf<String>()
    private var granted = {}
    private var denied = {}

    fun permissions(vararg permissions: String) = apply { this.permissions = permissions.toList() }

    fun onGranted(action: () -> Unit) = apply { granted = action }

    fun onDenied(action: () -> Unit) = apply { denied = action }

    fun start() {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) return granted()
        activity.activityResultRegistry.register("permissions", ActivityResultContracts.RequestMultiplePermissions()) {
            if (false in it.values) denied() else granted()
        }.launch(missing.toTypedArray())
    }

    companion object {
        fun with(activity: ComponentActivity) = PermissionRequest(activity)
    }
}
