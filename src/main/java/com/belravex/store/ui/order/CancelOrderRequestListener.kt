/*
 * Reacts to a finished order request whose result carries no data: it shows the result's message
 * as a toast, then reloads the fragment's whole list.
 */
package com.belravex.store.ui.order

import com.belravex.store.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

class CancelOrderRequestListener(private val fragment: OrderListForPlatformActivity.OrderListFragment) : SimpleProgressRequestListener<Void>(fragment) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
        fragment.showToast(result.message)
        fragment.refreshData()
    }
}
