// Stand-in for the unserved com.zhusx core library: Uri helpers.
package com.zhusx.core.utils

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

object _Uris {
    /** android.resource://<package>/<resId> */
    fun fromResource(context: Context, resId: Int): Uri = Uri.parse("android.resource://${context.packageName}/$resId")

    /** A content Uri from the app's FileProvider, authority "<packageName>.fileprovider". */
    fun fromFile(context: Context, file: File): Uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
}
