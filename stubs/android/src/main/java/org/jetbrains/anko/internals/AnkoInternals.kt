// Stand-in for the unserved Anko library: intent building behind startActivity.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

object AnkoInternals {
    /** Puts each pair as an extra by its runtime type; lists and other Serializable values go in as Serializable. */
    fun <T> createIntent(ctx: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, clazz)
        for ((k, v) in params) {
            // Char and Short values go in as Serializable here, where Anko uses putExtra's char
            // and short overloads; unsupported types raise IllegalArgumentException rather than
            // Anko's AnkoException.
            when (v) {
                null -> intent.putExtra(k, null as Serializable?)
                is Int -> intent.putExtra(k, v)
                is Long -> intent.putExtra(k, v)
                is String -> intent.putExtra(k, v)
                is CharSequence -> intent.putExtra(k, v)
                is Float -> intent.putExtra(k, v)
                is Double -> intent.putExtra(k, v)
                is Boolean -> intent.putExtra(k, v)
                is Bundle -> intent.putExtra(k, v)
                is Parcelable -> intent.putExtra(k, v)
                is IntArray -> intent.putExtra(k, v)
                is Array<*> -> if (v.isArrayOf<String>()) intent.putExtra(k, v as Array<String>) else intent.putExtra(k, v as Serializable)
                is Serializable -> intent.putExtra(k, v)
                else -> throw IllegalArgumentException("Intent extra $k has unsupported type ${v.javaClass.name}")
            }
        }
        return intent
    }

    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) =
        ctx.startActivity(createIntent(ctx, activity, params))

    fun internalStartActivityForResult(act: Activity, activity: Class<out Activity>, requestCode: Int, params: Array<out Pair<String, Any?>>) =
        act.startActivityForResult(createIntent(act, activity, params), requestCode)
}
