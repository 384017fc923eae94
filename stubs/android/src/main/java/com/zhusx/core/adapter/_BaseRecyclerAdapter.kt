// Stand-in for the unserved com.zhusx core library: RecyclerView adapter over a list (logic in _RecyclerAdapter).
package com.zhusx.core.adapter

import android.view.View

abstract class _BaseRecyclerAdapter<T>(layoutRes: Int = 0, items: List<T?>? = null) : _RecyclerAdapter<T>(layoutRes, items) {
    constructor(items: List<T?>?) : this(0, items)

    /** holder[id] inside subclasses. */
    protected operator fun _ViewHolder.get(id: Int): View = getView(id)
}
