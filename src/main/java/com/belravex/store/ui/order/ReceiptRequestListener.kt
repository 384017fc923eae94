package com.belravex.store.ui.order

import com.belravex.store.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

class ReceiptRequestListener(private val fragment: OrderListForPlatformActivity.OrderListFragment) : SimpleProgressRequestListener<Void>(fragment) {
    /**
     * Same handling as the cancel listener: toast the result message, then reload the whole list.
     */
    override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
        fragment.showToast(result.message)
        fragment.refreshData()
    }
}
