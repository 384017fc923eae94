/*
 * Shows the store's earnings screen: it loads three balance figures and links to the detail,
 * history, account, transfer, process and audit screens. A withdrawal goes through several steps.
 * The click handler first checks that the loaded entity has a bank card number and that the cached
 * store's bank info passes the remit-type test. It then sends the check request; on success this
 * opens an amount dialog, the chosen amount drives the withdraw request, and a successful
 * withdrawal reloads the earnings. Returning OK from the account screen with request code 22
 * reloads earnings and store info, and may show an account dialog.
 */
package com.belravex.store.ui.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.order.EarningsEntity
import com.belravex.store.entity.store.StoreInfoEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.network.SimpleRequestListener
import com.belravex.store.ui.common.WebArticleActivity
import com.belravex.store.utils.DialogUtils
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class EarningsActivity : BaseActivity(), View.OnClickListener {

    /**
     * Earnings request whose result fills the balance views and the data field; it is reloaded
     * after a withdrawal and after the account screen returns OK.
     */
    private lateinit var loadData: LoadData<EarningsEntity>
    /**
     * Withdrawal request, fired only from the amount dialog that a successful check opens, with
     * the chosen amount sent as "amount".
     */
    private lateinit var withdrawData : LoadData<Void>
    /**
     * Pre-withdrawal check request; its error code picks a toast or one of two account dialogs.
     */
    private lateinit var checkData : LoadData<Void>
    /**
     * Store info request whose result replaces UserInfoManager.vStore, which the withdraw click
     * reads for remit type and net-sign state.
     */
    private lateinit var storeData : LoadData<StoreInfoEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initView and initRequest, since both look up views from this layout.
        setContentView(R.layout.activity_earnings)
        initView()
        initRequest()
    }

    /**
     * Latest earnings entity, null until the first earnings load completes; a null here makes the
     * withdraw click send the user to the account screen.
     */
    private var data : EarningsEntity? = null

    private fun initRequest() {
        checkData  = LoadData<Void>(Api.EarningsCheck,this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<Void>(){
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                    // The dialog receives the current earnings entity, and its callback value
                    // becomes the "amount" parameter of the withdraw request.
                    DialogUtils.showGetEarnings(this@EarningsActivity,this@EarningsActivity.data){
                        withdrawData._refreshData("amount" to it)
                    }
                }

                override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<Void>?, flag: Boolean, msg: String) {
                    super.onLoadError(api, request, result, flag, msg)
                    // A null result maps to "", which falls to the else branch and shows the error
                    // message as a toast.
                    when(result?.code?:""){
                        "-39"->showToast("平台审核结果：平台已驳回，请前往【店铺】-【收益】-【账户审核记录】查看具体原因")
                        "-40"-> {
                            DialogUtils.showEarningAccountHint(this@EarningsActivity)
                        }
                        "-41"->{
                            DialogUtils.showEarningAccountAudit(this@EarningsActivity)
                        }
                        else->showToast(msg)
                    }
                }
            })
        }
        storeData = LoadData<StoreInfoEntity>(Api.StoreInfo,this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<StoreInfoEntity>(){
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<StoreInfoEntity>) {
                    UserInfoManager.vStore = result.data
                }
            })
        }
        withdrawData = LoadData<Void>(Api.EarningWithdraw,this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@EarningsActivity){
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    DialogUtils.showWithdrawSuccess(this@EarningsActivity)
                    // Reloading after a successful withdrawal keeps the shown usable balance in
                    // step with the server.
                    loadData._reLoadData(true)
                }
            })
        }
        loadData = LoadData<EarningsEntity>(Api.EarningInfo, this)
        // The loading helper is bound to layout_context, so this needs the content view already
        // set.
        loadData._setOnLoadingListener(object : LoadingHelper<EarningsEntity>(findViewById<LinearLayout>(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<EarningsEntity>) {
                initData(result.data)
            }
        })
        // Only the earnings request starts on create; the check, store and withdraw requests wait
        // for a click or an activity result.
        loadData._refreshData()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_request).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_account).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_detail).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_history).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_to).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_process).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_audit).setOnClickListener(this)
        // Accounts that are not the main account don't see the audit row at all.
        if (!UserInfoManager.isMainAccount()){
            findViewById<LinearLayout>(R.id.layout_audit).visibility = View.GONE
        }
    }

    private fun initData(data : EarningsEntity){
        this.data = data
        findViewById<TextView>(R.id.tv_earnings).text = data.balanceUsable
        findViewById<TextView>(R.id.tv_prepareEarnings).text = data.earningUnrecorded
        findViewById<TextView>(R.id.tv_totalEarnings).text = data.earningRecorded
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_detail -> {
                startActivity<EarningsDetailActivity>()
            }
            R.id.tv_history -> {
                startActivity<EarningsHistoryActivity>()
            }
            R.id.tv_account -> {
                // Request code 22 is the one onActivityResult matches to reload data after account
                // changes.
                startActivityForResult<EarningsAccountActivity>(22)
            }
            R.id.layout_to -> {
                startActivity<EarningsToActivity>()
            }
            R.id.tv_request -> {
                // isNullOrBlank is true both when data is still null and when the card number is
                // empty or blank.
                if (data?.bankCardNumber.isNullOrBlank()) {
                    showToast("请完善账户信息")
                    startActivityForResult<EarningsAccountActivity>(22)

                }else if (UserInfoManager.vStore?.shopVO?.bank?.remitType == "1" && UserInfoManager.vStore?.shopVO?.bank?.isNetSign != 1){
                    // Remit type "1" needs a net-signed account before withdrawing
                    DialogUtils.showConfirmDialog(
                        activity = this,
                        message = "您的账户未通过验证， 请重新维护账户信息！",
                        desc = "原因可能是您的账户名称、手机号、身份证号与银行卡号之间没有正确的匹配关系，请仔细核对。",
                        -1,
                        btn = "去设置"
                    ){
                        startActivityForResult<EarningsAccountActivity>(22)
                    }
                }else{
                    // Reached only with a card number and the remit-type test passed; if vStore or
                    // its bank is null, remitType is null, so the check request is sent.
                    checkData._refreshData()
                }
            }
            R.id.tv_process -> {
                startActivity<WebArticleActivity>(
                    Intent.EXTRA_TITLE to "提现流程",
                    "data" to "withdrawal_process"
                )
            }

            R.id.tv_audit->{
                startActivity<AuditHistoryActivity>()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both OK and code 22 are required; a cancelled account screen changes nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 22) {
            loadData._reLoadData(true)
            // Refreshing store info updates vStore, so the next withdraw click sees the new remit
            // type and net-sign values.
            storeData._refreshData()
            // The Constant.EXTRA_TYPE extra carries the same "-40" and "-41" codes as the server check. A
            // missing extra shows no dialog.
            when(data?.getStringExtra(Constant.EXTRA_TYPE)?:""){
                "-40"->{
                    DialogUtils.showEarningAccountHint(this)
                }
                "-41"->{
                    DialogUtils.showEarningAccountAudit(this)
                }
            }
        }
    }
}
