/*
 * Cancel-button callback with an empty body, shared as one object instance.
 */
package com.belravex.store.ui.order

import android.content.DialogInterface

object CancelUnconfirmedOrderNegativeListener : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {

    }
}
