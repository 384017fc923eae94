/*
 * Shows a full-screen help page whose one piece of logic is the description text. That text is a
 * prompt, then a bold, underlined, theme-colored clickable segment, then trailing text. Tapping
 * the segment calls DialogUtils.showCallPhone. initFullScreen runs before setContentView.
 */
package com.belravex.store.ui.order

import android.os.Bundle
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.utils.DialogUtils
import com.zhusx.core.utils._Span

class GoodsSourceLinkActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_goods_source_link)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_desc).setText(_Span.newSpan("如遇到扫码问题，请退出微信后再次使用扫一扫功能重新扫描或点击拨打平台客服热线")
                .append(" 400-000-0000 ")
                .setUnderline()
                .setTextColor(resources.getColor(R.color.theme))
                .setStyle(android.graphics.Typeface.BOLD)
                .setOnClickListener(findViewById<TextView>(R.id.tv_desc), object : ClickableSpan() {
                    // Only the styled middle segment responds to taps; the surrounding text is
                    // plain.
                    override fun onClick(widget: View) {
                        DialogUtils.showCallPhone(this@GoodsSourceLinkActivity)
                    }
                })
                .append("获得更多支持")
                .build())
    }
}
