/*
 * Adds loading and error overlays to a view. The constructor inflates one helper layout, gives its
 * loading part and its error part to _BaseLoadingHelper, and wires the reload button to loadData.
 * On failure, any non-blank message is written into the error view's text field.
 */
package com.belravex.store.network

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.belravex.store.R
import com.zhusx.core.helper._BaseLoadingHelper
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

open class LoadingHelper<T>(resView: View, loadData: LoadData<T>) :
    _BaseLoadingHelper<Api, T>(
        resView
    ) {
    init {
        val view = LayoutInflater.from(resView.context).inflate(R.layout.layout_helper, null, false)
        _setLoadingView(view.findViewById(R.id.layout_loading))
        // The error view's id comes from the library's R class, while the reload and message ids
        // come from the app's own R class.
        val errorView = view.findViewById<View>(com.zhusx.kotlin.R.id.layout_error)
        val reLoad = errorView.findViewById<View>(R.id.tv_reload)
        // A tap asks loadData to run its request again, so the helper needs no knowledge of the
        // request itself.
        reLoad.setOnClickListener { loadData._reLoadData() }
        _setErrorView(errorView)
    }

    override fun __onError(errorView: View?,
        request: HttpRequest?, data: IHttpResult<T ?>?, isAPIError: Boolean, errorMessage: String?
    ) {
        // A blank message leaves whatever error text the layout already shows.
        if (!TextUtils.isEmpty(errorMessage) && errorMessage != null) {
            // When a message is present, errorView must be non-null, or the !! throws.
            val tvError = errorView!!.findViewById<TextView>(R.id.tv_error)
            tvError.text = errorMessage
        }
    }

    override fun __onComplete(request: HttpRequest, result: IHttpResult<T>) {}


}
