// Stand-in for the unserved com.zhusx core library: the app's cache files.
package com.zhusx.core.manager

import com.zhusx.core.utils._Context
import java.io.File

object _FileManager {
    /** The app's internal cache directory (Context.getCacheDir); the FileProvider must share it. */
    @JvmStatic
    fun getCacheDir(): File = _Context.app.cacheDir

    fun getCacheFile(name: String): File = File(getCacheDir(), name)
}
