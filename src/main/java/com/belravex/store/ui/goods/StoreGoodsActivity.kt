/*
 * Holds a store goods fragment and a platform goods fragment in one container and shows only one
 * of them at a time. initView adds both as hidden, and then show picks the visible one from the
 * index.
 */
package com.belravex.store.ui.goods

import android.os.Bundle

import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.base.BaseActivity

@Deprecated(message = "没有此页面")
class StoreGoodsActivity : BaseActivity() {


    private val storeFragment = GoodsForStoreFragment()
    private val platformFragment = GoodsForPlatformFragment()
    private var index = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_goods)
        // Constant.EXTRA_MODE picks the initial fragment. It defaults to 0, the store fragment.
        index = intent?.getIntExtra(Constant.EXTRA_MODE, 0) ?: 0
        initView()
        show(index)
    }

    private fun initView() {
        // Both fragments stay added, so switching between them only changes visibility and each
        // fragment keeps its state.
        supportFragmentManager.beginTransaction()
                .add(R.id.layout_context, storeFragment)
                .hide(storeFragment)
                .add(R.id.layout_context, platformFragment)
                .hide(platformFragment)
                .commitAllowingStateLoss()
    }

    fun show(index: Int) {
        supportFragmentManager.beginTransaction().apply {
            // Any index other than 0, for example 1 or -1, shows the platform fragment.
            if (index == 0) {
                hide(platformFragment)
                show(storeFragment)
            } else {
                hide(storeFragment)
                show(platformFragment)
            }
        }.commitAllowingStateLoss()
    }
}
