// Stand-in for the unserved com.zhusx core library: short toast without a Context.
package com.zhusx.core.utils

import android.widget.Toast

object _Toast {
    @JvmStatic
    fun _show(msg: String?) = Toast.makeText(_Context.app, msg, Toast.LENGTH_SHORT).show()
}
