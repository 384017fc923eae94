// Stand-in for the unserved com.zhusx core library: runtime permission helper.
package com.zhusx.core.utils

import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

object _Permissions {
    interface PermissionRequest {
        fun allowPermission(vararg permissions: String)
        fun notAllowedPermission(vararg permissions: String)
    }

    /** Calls allowPermission at once when the permission is held; otherwise asks the user and reports the answer. */
    @JvmStatic
    fun _requestPermission(activity: Activity, permission: String, request: PermissionRequest) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) return request.allowPermission(permission)
        lateinit var launcher: ActivityResultLauncher<String>
        launcher = (activity as ComponentActivity).activityResultRegistry.register("_requestPermission", ActivityResultContracts.RequestPermission()) {
            launcher.unregister()
            if (it) request.allowPermission(permission) else request.notAllowedPermission(permission)
        }
        launcher.launch(permission)
    }
}
