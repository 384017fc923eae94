/*
 * Shows one live room's details, looked up by room code, and lets the store sign up, cancel its
 * sign-up or open a share dialog. onCreate reads the room code and calls initRequest. initRequest
 * builds three requests but starts only the detail load. When that load completes, initView
 * creates the share dialog, wires the three buttons and sets their visibility from applyStatus.
 * Sign-up and cancel replies change the buttons locally and set RESULT_OK; they do not reload the
 * details.
 */
package com.belravex.store.ui.active

import android.app.Activity
import android.os.Bundle
import android.view.View

import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.active.LiveDetailEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.refererUrl
import com.belravex.store.widget.dialog.LiveShareDialog
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

import kotlinx.android.synthetic.main.activity_live_detail.*
import org.jetbrains.anko.alert

class LiveDetailActivity : BaseActivity() {
    // region request data
    private lateinit var cancelData: LoadData<Void> // 取消报名
    private lateinit var applyData: LoadData<Void> // 报名
    private lateinit var loadData: LoadData<LiveDetailEntity> // 加载详情
    // endregion
    private lateinit var roomCode: String
    /**
     * Assigned only in initView, which is also where tv_share gets its click listener, so a tap
     * can only reach shareDialog.show() after the detail load has completed.
     */
    private lateinit var shareDialog: LiveShareDialog

    // region over override method
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_detail)
        // The launching screen must pass the room code as Constant.EXTRA_STRING_ID; without it the `!!` throws
        // and the screen closes on start.
        roomCode = intent.getStringExtra(Constant.EXTRA_STRING_ID)!!
        initRequest()
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.tv_submit -> {
                //判断门店的审核状态
                // 10：审核通过
                val verifyStatus=UserInfoManager.vStore?.shopVO?.verifyStatus
                // A missing store or shop gives a null status, which also fails this check, so
                // only an exact "10" passes.
                if (verifyStatus!="10"){
                    showToast("抱歉，您的门店正在审核中，该功能暂不可用，如有问题，请联系客服处理")
                    return
                }
                // The reply is handled by the applyData listener set up in initRequest.
                applyData._refreshData("roomCode" to roomCode)
            }
            R.id.tv_cancel -> {
                // The cancel request is sent only from the OK button; the negative button just
                // closes the dialog.
                alert {
                    message = "确定取消报名么?"
                    positiveButton(android.R.string.ok) {
                        cancelData._refreshData("roomCode" to roomCode)
                    }
                    negativeButton(android.R.string.cancel) {}
                }.show()
            }
            R.id.tv_share -> {
                //判断门店的审核状态
                // 10：审核通过
                val verifyStatus=UserInfoManager.vStore?.shopVO?.verifyStatus
                if (verifyStatus!="10"){
                    showToast("抱歉，您的门店正在审核中，该功能暂不可用，如有问题，请联系客服处理")
                    return
                }
                shareDialog.show()
            }
        }
    }
    // endregion

    // region over over method
    /** initialization request */
    private fun initRequest() {
        // 取消报名
        cancelData = LoadData(Api.LiveCancel, this)
        cancelData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@LiveDetailActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // RESULT_OK tells the launching screen that the sign-up changed. The buttons set
                // afterwards match the applyStatus "3" layout in initView, with only submit
                // visible.
                setResult(Activity.RESULT_OK)
                tv_submit.visibility = View.VISIBLE
                tv_cancel.visibility = View.GONE
                tv_share.visibility = View.GONE
            }
        })
        // 报名
        applyData = LoadData(Api.LiveApply, this)
        applyData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@LiveDetailActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                // This is the same button set as applyStatus "1" in initView: cancel and share
                // visible, submit hidden.
                tv_submit.visibility = View.GONE
                tv_cancel.visibility = View.VISIBLE
                tv_share.visibility = View.VISIBLE
            }
        })
        // 详情
        loadData = LoadData(Api.LiveDetail, this)
        // initView runs only in this completion callback, so the three buttons have no click
        // listeners until details arrive.
        loadData._setOnLoadingListener(object : LoadingHelper<LiveDetailEntity>(layout_context, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<LiveDetailEntity>) {
                initView(result.data)
            }
        })
        // Only the detail request is started here; the sign-up and cancel requests wait for button
        // taps.
        loadData._refreshData("roomCode" to roomCode)
    }

    /** initialization view */
    private fun initView(data: LiveDetailEntity) {
        shareDialog = LiveShareDialog(this).apply { setData(roomCode, false) }
        Glide.with(iv_image).load(data.noticeImg.refererUrl()).into(iv_image)
        tv_submit.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)
        tv_share.setOnClickListener(this)

        // A null applyStatus becomes "" and falls to else, which hides all three buttons, as do
        // "2" and any unknown code. For example, "1" shows cancel and share but not submit, while
        // "3" shows only submit.
        when (data.applyStatus ?: "") {
            "0" -> {
                tv_submit.visibility = View.GONE
                tv_cancel.visibility = View.GONE
                tv_share.visibility = View.VISIBLE
            }
            "1" -> {
                tv_submit.visibility = View.GONE
                tv_cancel.visibility = View.VISIBLE
                tv_share.visibility = View.VISIBLE
            }
            "2" -> {
                tv_submit.visibility = View.GONE
                tv_cancel.visibility = View.GONE
                tv_share.visibility = View.GONE
            }
            "3" -> {
                tv_submit.visibility = View.VISIBLE
                tv_cancel.visibility = View.GONE
                tv_share.visibility = View.GONE
            }
            else -> {
                tv_submit.visibility = View.GONE
                tv_cancel.visibility = View.GONE
                tv_share.visibility = View.GONE
            }
        }
    }
    // endregion
}
