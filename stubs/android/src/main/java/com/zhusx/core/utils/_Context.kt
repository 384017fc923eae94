// Stand-in for the unserved com.zhusx core library: the running Application, for helpers whose callers pass no Context.
package com.zhusx.core.utils

import android.app.Application

internal object _Context {
    val app: Application
        get() = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
}
