/*
 * Base fragment with a no-op click handler and a toast helper that skips null or empty text and
 * shows nothing while the fragment has no activity.
 */
package com.belravex.store.base

import android.view.View
import android.widget.Toast
import com.zhusx.core.app._BaseFragment

abstract class BaseFragment : _BaseFragment(), View.OnClickListener {
    override fun onClick(v: View) {}

    fun showToast(message: String?) {
        if (message == null || message.isEmpty()) return
        val context = activity
        if (context != null) {
            val toast = Toast.makeText(context, null, Toast.LENGTH_SHORT)
            toast.setText(message)
            toast.show()
        }
    }
}
