// Stand-in for the unserved com.zhusx core library: closes every open activity of the app.
package com.zhusx.core.manager

import android.app.Activity
import android.os.Process

object SystemExitManager {
    /** Finishes all running activities (read from the process's ActivityThread); killProcess also ends the process. */
    fun exitSystem(killProcess: Boolean) {
        val c = Class.forName("android.app.ActivityThread")
        val records = c.getDeclaredField("mActivities").apply { isAccessible = true }.get(c.getMethod("currentActivityThread").invoke(null)) as Map<*, *>
        records.values.toList().forEach { r ->
            (r!!.javaClass.getDeclaredField("activity").apply { isAccessible = true }.get(r) as Activity).finish()
        }
        if (killProcess) Process.killProcess(Process.myPid())
    }
}
