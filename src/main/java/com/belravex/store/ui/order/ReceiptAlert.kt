/*
 * Builds the Anko alert that asks to confirm receipt of one order: OK goes to a listener holding
 * the fragment and item, and Cancel goes to an empty shared listener.
 */
package com.belravex.store.ui.order

import android.content.DialogInterface
import com.belravex.store.entity.order.OrderListEntity
import org.jetbrains.anko.AlertBuilder

class ReceiptAlert(private val fragment: OrderListForPlatformActivity.OrderListFragment, private val item: OrderListEntity.Item) : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<DialogInterface>) {
        alert.message = "确认收货么"
        alert.positiveButton(android.R.string.ok, ReceiptConfirmListener(fragment, item))
        alert.negativeButton(android.R.string.cancel, ReceiptNegativeListener)
    }
}
