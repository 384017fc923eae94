/*
 * Fills in an Anko alert builder for one order: it sets the prompt text, wires OK to a listener
 * bound to the fragment and item, and wires Cancel to an empty listener.
 */
package com.belravex.store.ui.order

import android.content.DialogInterface
import com.belravex.store.entity.order.OrderListEntity
import org.jetbrains.anko.AlertBuilder

class CancelUnconfirmedOrderAlert(private val fragment: OrderListForPlatformActivity.OrderListFragment, private val item: OrderListEntity.Item) : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<DialogInterface>) {
        alert.message = "确认取消订单么"
        alert.positiveButton(android.R.string.ok, CancelUnconfirmedOrderConfirmListener(fragment, item))
        alert.negativeButton(android.R.string.cancel, CancelUnconfirmedOrderNegativeListener)
    }
}
