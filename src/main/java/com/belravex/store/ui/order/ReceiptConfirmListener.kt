/*
 * On OK, starts the fragment's takeData request with the item's orderSn as the orderSn parameter,
 * leaving the dialog alone.
 */
package com.belravex.store.ui.order

import android.content.DialogInterface
import com.belravex.store.entity.order.OrderListEntity

class ReceiptConfirmListener(private val fragment: OrderListForPlatformActivity.OrderListFragment, private val item: OrderListEntity.Item) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        fragment.takeData._refreshData("orderSn" to item.orderSn)
    }
}
