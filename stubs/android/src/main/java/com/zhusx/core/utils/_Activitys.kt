// Stand-in for the unserved com.zhusx core library: activity window helpers.
package com.zhusx.core.utils

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

object _Activitys {
    /** Lays the content out under a transparent status bar. */
    fun setStatusBarTransparent(activity: Activity) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = Color.TRANSPARENT
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }
}
