/*
 * Adapts a supplied view into a SmartRefreshLayout pull-to-refresh header by handing it to
 * SimpleComponent and declaring RefreshHeader. The refresh layout reports each phase of the pull
 * through onStateChanged, which matches the new state against the refresh states.
 */
package com.belravex.store.widget

import android.view.LayoutInflater
import android.view.View

import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.simple.SimpleComponent
import com.belravex.store.R

/**
 * This wraps an existing view as a SmartRefreshLayout header through SimpleComponent.
 */
class GifHeaderView(wrapped: View) : SimpleComponent(wrapped), RefreshHeader {

    init {
        val inflate = LayoutInflater.from(context).inflate(R.layout.layout_refresh_header, null, false)
        inflate.findViewById<View>(R.id.iv_image)
    }

    /**
     * Called by the refresh layout on each transition; newState is the phase just entered, and any
     * state not listed goes to else.
     */
    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        when (newState) {
            RefreshState.None -> {
            }
            RefreshState.PullDownToRefresh -> {
            }
            RefreshState.Refreshing -> {

            }
            RefreshState.ReleaseToRefresh -> {
            }
            else -> {
            }
        }
    }
}
