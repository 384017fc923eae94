// Stand-in for the unserved com.zhusx core library: intent helpers.
package com.zhusx.core.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

object _Intents {
    /** Starts the app's launcher activity in a new, cleared task and finishes activity. */
    fun restartRunApp(activity: Activity) {
        activity.startActivity(activity.packageManager.getLaunchIntentForPackage(activity.packageName)!!
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        activity.finish()
    }

    /** Opens the dialer with the number filled in; nothing is dialled. */
    fun dialPhone(context: Context, phone: String?) {
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.orEmpty())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
