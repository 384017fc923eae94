/*
 * Runnable that redraws one list row by notifying the adapter of its index.
 */
package com.belravex.store.ui.order

class CountdownTick(private val fragment: OrderListForPlatformActivity.OrderListFragment, private val index: Int) : Runnable {
    override fun run() {
        fragment.adapter.notifyItemChanged(index)
    }
}
