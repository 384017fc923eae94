// Stand-in for the unserved com.zhusx core library: version comparison and update prompt.
package com.zhusx.core.manager

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

object AppUpdateManager {
    /** "1.0.18" → 1000018: the first three dot parts (digits only, missing as 0) take three decimal places each, so versions compare as Ints. */
    fun versionNameToInt(version: String?): Int =
        (version.orEmpty().split('.') + listOf("0", "0", "0")).take(3)
            .fold(0) { acc, part -> acc * 1000 + (part.filter(Char::isDigit).toIntOrNull() ?: 0) }

    /** Offers the update; its button opens url in the browser. When not cancelable the dialog has no close button, ignores back and stays open. */
    fun showSimpleUpdateDialog(activity: Activity, url: String, description: String?, cancelable: Boolean) {
        val dialog = AlertDialog.Builder(activity).setTitle("发现新版本").setMessage(description).setCancelable(cancelable)
            .setPositiveButton("立即更新", null).apply { if (cancelable) setNegativeButton("以后再说", null) }.show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            if (cancelable) dialog.dismiss()
        }
    }
}
