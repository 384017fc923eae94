package com.belravex.store.utils

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File

/**
 * Takes one photo with the camera app into a file in the cache dir, shared through the app's
 * FileProvider, and hands that file back once the camera returns RESULT_OK.
 */
class SelectPhotoHelper(activity: Activity) {
    private val dir = activity.cacheDir
    private var file: File? = null

    fun _startTakePhoto(activity: Activity) {
        // A new name per shot, so a cancelled shot never hands back an older photo.
        val file = File(dir, "${System.currentTimeMillis()}.jpg")
        this.file = file
        val uri = FileProvider.getUriForFile(activity, "com.belravex.store.fileprovider", file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO)
    }

    fun _onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, block: (File) -> Unit) {
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) file?.let(block)
    }

    companion object {
        private const val REQUEST_TAKE_PHOTO = 0x3A1
    }
}
