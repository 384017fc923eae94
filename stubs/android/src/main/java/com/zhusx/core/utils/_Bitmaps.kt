// Stand-in for the unserved com.zhusx core library: bitmap helpers.
package com.zhusx.core.utils

import android.content.Context
import android.graphics.Bitmap
import android.provider.MediaStore

object _Bitmaps {
    /** Adds the bitmap to the device's pictures as a JPEG; a null bitmap or a failed insert adds nothing. */
    @JvmStatic
    fun saveBitmapToGallery(context: Context, bitmap: Bitmap?) {
        MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, "IMG_" + System.currentTimeMillis(), null)
    }
}
