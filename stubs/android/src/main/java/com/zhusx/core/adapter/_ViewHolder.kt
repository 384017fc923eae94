// Stand-in for the unserved com.zhusx core library: RecyclerView holder with typed view lookup.
package com.zhusx.core.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** getView and get return null when the row has no such view. */
@Suppress("UNCHECKED_CAST")
class _ViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
    fun <V : View?> getView(id: Int): V = rootView.findViewById<View>(id) as V

    fun <V : View?> get(id: Int): V = getView(id)
}
