/*
 * Receives WeChat SDK callbacks. onCreate builds the SDK API object, and both onCreate and
 * onNewIntent hand the delivering intent to it, which then calls back onReq or onResp on this
 * activity. Requests are ignored. Only a pay response with ERR_OK posts the shared pay-success
 * event on the default EventBus, but every response finishes the activity.
 */
package com.belravex.store.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.belravex.store.Constant
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

/**
 * WeChat returns the result of PayDialog's WeChat pay here. A successful pay posts the same event
 * as a successful Alipay; any result closes this screen.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, Constant.WX_APPID)
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the intent just handled.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(Constant.EVENT_BUS_USER_PAY_SUCCESS)
        }
        finish()
    }
}
