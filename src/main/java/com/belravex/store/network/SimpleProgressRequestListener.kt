/*
 * Shows a blocking loading dialog for the length of one request. onLoadStart shows the dialog.
 * onLoadError dismisses it and toasts any non-blank message. onLoadComplete dismisses it and then
 * passes the result to the subclass's __onComplete. The two constructors differ only in where the
 * context comes from. Both build the same dialog, which cannot be cancelled, so it stays until an
 * error or completion callback runs.
 */
package com.belravex.store.network

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.belravex.store.R
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.network.OnHttpLoadingListener

abstract class SimpleProgressRequestListener<T : Any?> : OnHttpLoadingListener<Api, IHttpResult<T>>
{

    /**
     * In both constructors this is the hosting Activity, which is used for toasts.
     */
    private val context: Context
    private val dialog: Dialog

    constructor(activity: Activity) {
        context = activity
        dialog = Dialog(context, R.style.dialog_base)
        dialog.setContentView(R.layout.dialog_loading)
        dialog.setCancelable(false)
    }

    constructor(fragment: Fragment) {
        // requireActivity throws if the fragment is not attached, so this constructor must run
        // while it is attached.
        dialog = Dialog(fragment.requireActivity(),R.style.dialog_base)
        dialog.setContentView(R.layout.dialog_loading)
        dialog.setCancelable(false)
        context = fragment.requireActivity()
    }

    override fun onLoadStart(api: Api, request: HttpRequest) {
        dialog.show()
    }

    override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<T>?, isAPIError: Boolean, error_message: String?) {
        dialog.dismiss()
        // Null, empty or blank messages dismiss the dialog without showing a toast.
        if (!error_message.isNullOrBlank()) {
            val toast = Toast.makeText(context,null, Toast.LENGTH_SHORT)
            toast.setText(error_message)
            toast.show()
        }
    }

    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<T>) {
        dialog.dismiss()
        // The dialog is dismissed before the subclass runs, so any UI that __onComplete opens is
        // not covered by it.
        __onComplete(request, result)
    }

    /**
     * This is the only callback subclasses must supply; start and error handling are already
     * covered above.
     */
    abstract fun __onComplete(request: HttpRequest, result: IHttpResult<T>)

}
