/*
 * A listener for Api requests whose callbacks all do nothing, so subclasses override only the
 * events they need.
 */
package com.belravex.store.network

import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.network.OnHttpLoadingListener

open class SimpleRequestListener<T> : OnHttpLoadingListener<Api, IHttpResult<T>> {
    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<T>) {
    }

    /**
     * Unlike the progress listener, errorMessage is declared non-null here.
     */
    override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<T>?, isAPIError: Boolean, errorMessage: String) {
    }

    override fun onLoadStart(api: Api, request: HttpRequest) {
    }
}
