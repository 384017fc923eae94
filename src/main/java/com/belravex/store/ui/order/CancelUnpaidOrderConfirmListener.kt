/*
 * When OK is pressed, runs the fragment's cancelData request with the item's orderSn as the
 * orderSn parameter, ignoring the dialog argument.
 */
package com.belravex.store.ui.order

import android.content.DialogInterface
import com.belravex.store.entity.order.OrderListEntity

class CancelUnpaidOrderConfirmListener(private val fragment: OrderListForPlatformActivity.OrderListFragment, private val item: OrderListEntity.Item) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        fragment.cancelData._refreshData("orderSn" to item.orderSn)
    }
}
