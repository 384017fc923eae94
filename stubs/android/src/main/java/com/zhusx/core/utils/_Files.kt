// Stand-in for the unserved com.zhusx core library: file writing helpers.
package com.zhusx.core.utils

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

object _Files {
    /** Writes the bitmap as PNG for a ".png" path, otherwise as JPEG; false when the bitmap is null or writing fails. */
    @JvmStatic
    fun saveToFile(bitmap: Bitmap?, path: String): Boolean = try {
        File(path).parentFile?.mkdirs()
        FileOutputStream(path).use {
            bitmap!!.compress(if (path.endsWith(".png", true)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 100, it)
        }
    } catch (e: Exception) {
        false
    }

    /** Copies the stream into the file and closes the stream; I/O errors are thrown. */
    @JvmStatic
    fun saveToFile(input: InputStream, path: String) {
        File(path).parentFile?.mkdirs()
        input.use { i -> FileOutputStream(path).use { i.copyTo(it) } }
    }
}
