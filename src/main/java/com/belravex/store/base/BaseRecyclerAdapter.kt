/*
 * Base recycler adapter whose constructors pass straight to the parent and which gives every
 * subclass layout_empty as its empty-state layout.
 */
package com.belravex.store.base

import com.belravex.store.R
import com.zhusx.core.adapter._BaseRecyclerAdapter

abstract class BaseRecyclerAdapter<T> : _BaseRecyclerAdapter<T> {
    constructor() : super()
    constructor(list: List<T>) : super(list)
    constructor(layoutRes: Int) : super(layoutRes)
    constructor(layoutRes: Int, list: List<T>) : super(layoutRes, list)

    override fun getEmptyLayoutResource(): Int {
        return R.layout.layout_empty
    }
}
