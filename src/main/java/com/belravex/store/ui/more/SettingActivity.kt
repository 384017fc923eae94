/*
 * A store-settings screen that shows cached store and account data from UserInfoManager, sends
 * changes to the server and routes each row tap to another screen or request. onCreate sets the
 * layout, then initView fills the labels from cached state and attaches this activity as the click
 * listener, and then initRequest builds six LoadData requests. Of these, only the address list is
 * fetched at startup; the others run on taps or returned results. To change the avatar, the user
 * picks a photo, uploadData uploads it, and saveData stores the returned URL. The request codes 77
 * and 99 link sub-screen results back to the store-info and address reloads.
 */
package com.belravex.store.ui.more

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.belravex.store.BuildConfig
import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.order.AddressListEntity
import com.belravex.store.entity.store.StoreInfoEntity
import com.belravex.store.entity.store.UploadEntity
import com.belravex.store.entity.user.UpdateEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.network.SimpleRequestListener
import com.belravex.store.ui.common.WebArticleActivity
import com.belravex.store.ui.store.StoreInfoActivity
import com.belravex.store.ui.user.AccountInfoActivity
import com.belravex.store.ui.user.UpdateStoreActivity
import com.belravex.store.utils.DialogUtils
import com.belravex.store.utils.refererUrl
import com.belravex.store.utils.refreshDataForExtra
import com.belravex.store.widget.dialog.ShareStoreQRDialog
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.manager.AppUpdateManager
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Systems

import kotlinx.android.synthetic.main.activity_setting.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 设置中心
 */
class SettingActivity : BaseActivity() {

    private lateinit var uploadData: LoadData<List<UploadEntity>>
    private lateinit var exitData: LoadData<Void>
    private lateinit var updateData: LoadData<UpdateEntity>
    /**
     * Shared by the avatar, name and introduction edits; each call sends one key-value pair, and
     * the block passed with it holds that field's local updates.
     */
    internal lateinit var saveData: LoadData<Void>
    private lateinit var loadData: LoadData<StoreInfoEntity>
    private lateinit var addressData: LoadData<AddressListEntity>
    /**
     * Created on the first tv_qrCode tap and then reused for every later tap.
     */
    private var shareStoreDialog: ShareStoreQRDialog? = null


    /**
     * The layout must be set before initView, because the synthetic view properties resolve
     * against it; initRequest runs after the cached values are already on screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        initView()
        initRequest()
    }

    //网络请求
    private fun initRequest() {

        // tv_address shows "未设置" when pageList is null or empty, and any non-empty list clears the
        // text.
        addressData = LoadData<AddressListEntity>(Api.AddressList, this).also {
            it._setOnLoadingListener(object : SimpleRequestListener<AddressListEntity>() {
                override fun onLoadComplete(
                    api: Api,
                    request: HttpRequest,
                    result: IHttpResult<AddressListEntity>
                ) {
                    if (result.data.pageList.isNullOrEmpty())
                        findViewById<TextView>(R.id.tv_address).text = "未设置"
                    else
                        findViewById<TextView>(R.id.tv_address).text = ""
                }
            })
        }
        // This is the only request sent as soon as the screen opens.
        addressData._refreshData()

        // Only the first uploaded entry is used, and a null or empty result saves nothing.
        // saveData is assigned further down, but it is lateinit and this listener runs only after
        // an upload finishes.
        uploadData = LoadData<List<UploadEntity>>(Api.UploadFile, this).also {
            it._setOnLoadingListener(object : SimpleProgressRequestListener<List<UploadEntity>>(this) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<List<UploadEntity>>) {
                    result.data?.firstOrNull()?.apply {
                        saveData.refreshDataForExtra("headUrl" to url) {
                            //更新本地信息
                            UserInfoManager.store?.headUrl = url
                            Glide.with(iv_header).load(refererUrl(url)).into(iv_header)
                        }
                    }

                }
            })
        }

        saveData = LoadData<Void>(Api.VUpdateInfo, this).also {
            it._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.message)
                }
            })
        }

        updateData = LoadData<UpdateEntity>(Api.AppUpdate, this).also {
            it._setOnLoadingListener(object : SimpleRequestListener<UpdateEntity>() {
                override fun onLoadComplete(
                    api: Api,
                    request: HttpRequest,
                    result: IHttpResult<UpdateEntity>
                ) {
                    if ((result.data == null)) {
                        showToast("已是最新版本")
                        return
                    }
                    result.data?.apply {
                        if (url.isNullOrBlank()) return@apply
                        if (!url.startsWith("http")) return@apply
                        // The server version must be strictly greater than the app's VERSION_NAME, which is the
                        // same string shown in tv_version. An equal or lower version shows
                        // "已是最新版本".
                        val serverVersion = AppUpdateManager.versionNameToInt(version)
                        val appVersion = AppUpdateManager.versionNameToInt(BuildConfig.VERSION_NAME)
                        if (serverVersion > appVersion)
                            // The last argument is !isForceUpdate, so a forced update gets false
                            // and an optional one gets true.
                            AppUpdateManager.showSimpleUpdateDialog(
                                this@SettingActivity, url, description, !isForceUpdate
                            )
                        else {
                            showToast("已是最新版本")
                        }
                    }
                }
            })
        }

        // When the request completes, logout goes through UserInfoManager.exit. The request itself
        // uses Api.Test and carries no data.
        exitData = LoadData<Void>(Api.Test, this).also {
            it._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    UserInfoManager.exit(this@SettingActivity)
                }
            })
        }

        loadData = LoadData<StoreInfoEntity>(Api.StoreInfo, this).also {
            it._setOnLoadingListener(object : SimpleRequestListener<StoreInfoEntity>() {
                override fun onLoadComplete(
                    api: Api,
                    request: HttpRequest,
                    result: IHttpResult<StoreInfoEntity>
                ) {
                    // The result is written to the shared cache even when it is null, which
                    // replaces any earlier vStore; the labels then keep their old text.
                    UserInfoManager.vStore = result.data
                    val data = UserInfoManager.vStore ?: return

                    tv_storeInfo.text = data.shopVO?.name
                    tv_account.text = data.account
                }
            })
        }
    }


    /**
     * Reads only cached UserInfoManager state, so the screen fills before any network reply.
     */
    private fun initView() {
        UserInfoManager.store?.apply {
            Glide.with(iv_header).load(refererUrl(this.headUrl))
                .apply(
                    RequestOptions.bitmapTransform(CircleCrop())
                        .error(R.drawable.ic_default_header)
                        .placeholder(R.drawable.ic_default_header)
                )
                .into(iv_header)
            tv_storeName.text = this.name
            tv_storeDesc.text = this.briefIntroduction
        }
        UserInfoManager.vStore?.apply {
            tv_storeInfo.text = this.shopVO?.name
            tv_account.text = this.account
        }


        // Non-main accounts hide both sections. Main accounts show layout_info and show
        // layout_store only when verifyStatus is "10". This visibility is decided only here; the
        // loadData listener later updates only the text labels.
        if (UserInfoManager.isMainAccount()) {
            layout_info.visibility = View.VISIBLE

            when (UserInfoManager.vStore?.shopVO?.verifyStatus) {
                "10" -> layout_store.visibility = View.VISIBLE
                else -> layout_store.visibility = View.GONE
            }
        } else {
            layout_info.visibility = View.GONE
            layout_store.visibility = View.GONE
        }


        layout_account.setOnClickListener(this)
        layout_storeInfo.setOnClickListener(this)
        tv_service.setOnClickListener(this)
        tv_header.setOnClickListener(this)
        tv_storeName.setOnClickListener(this)
        tv_storeDesc.setOnClickListener(this)
        tv_get.setOnClickListener(this)
        tv_help.setOnClickListener(this)
        tv_qrCode.setOnClickListener(this)

        // tv_version shows the same VERSION_NAME that the update check compares against.
        tv_version.text = BuildConfig.VERSION_NAME

        tv_feedback.setOnClickListener(this)
        tv_about.setOnClickListener(this)
        tv_private.setOnClickListener(this)
        tv_clear.setOnClickListener(this)
        tv_update.setOnClickListener(this)

        tv_logout.setOnClickListener(this)

        tv_issue.setOnClickListener(this)
        tv_afterService.setOnClickListener(this)

        layout_address.setOnClickListener(this)
    }


    /**
     * Dispatches taps from every view registered in initView.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // The chosen photo returns through onSelectPhotoForResult.
            R.id.tv_header -> selectPhoto(1)
            // The dialog starts with the current label text. After the save, the block updates the
            // label and the cached store and posts EVENT_BUS_USER_INFO_CHANGE so other listeners
            // can refresh.
            R.id.tv_storeDesc ->
                DialogUtils.showInputDialog(
                    this, "微店介绍", tv_storeDesc.text.toString()
                ) { msg -> saveData.refreshDataForExtra(("briefIntroduction" to msg)) { tv_storeDesc.text = msg; UserInfoManager.store?.briefIntroduction = msg; EventBus.getDefault().post(Constant.EVENT_BUS_USER_INFO_CHANGE) } }

            // Follows the same save, cache update and event flow as the introduction edit, using
            // the "name" key.
            R.id.tv_storeName ->
                DialogUtils.showInputDialog(this, "店铺名称", tv_storeName.text.toString()) { msg ->
                    saveData.refreshDataForExtra(("name" to msg)) { tv_storeName.text = msg; UserInfoManager.store?.name = msg; EventBus.getDefault().post(Constant.EVENT_BUS_USER_INFO_CHANGE) }
                }

            R.id.tv_get -> {
                // If UserInfoManager.store is null, the string template writes the literal text
                // "null" for both IDs.
                _Systems.copy(this, "pages/index/main?shopMemberId=${UserInfoManager.store?.shopMemberId}&smallShopId=${UserInfoManager.store?.id}")
                showToast("已复制到粘贴板")
            }
            R.id.tv_qrCode -> {
                if (shareStoreDialog == null) shareStoreDialog =
                    ShareStoreQRDialog(this)
                // Every tap calls requestShow on the same instance.
                shareStoreDialog!!.requestShow()
            }
            R.id.tv_feedback -> startActivity<FeedbackActivity>()
            // Sends the platform "ANDROID" and the build's Constant.Channel; the reply is handled
            // by the updateData listener.
            R.id.tv_update -> updateData._requestCache("os" to "ANDROID", "saleChannelCode" to Constant.Channel)
            // Each WebArticleActivity launch passes a title and a "data" key that names the
            // article to load.
            R.id.tv_help -> startActivity<WebArticleActivity>(Intent.EXTRA_TITLE to "绑定公众号教程", "data" to "bind_the_official_accounts")

            R.id.tv_afterService -> startActivity<WebArticleActivity>(Intent.EXTRA_TITLE to "售后协议", "data" to "user_after_sales_service_b")
            R.id.tv_issue -> startActivity<WebArticleActivity>(Intent.EXTRA_TITLE to "常见问题", "data" to "usual_problem")
            R.id.tv_service -> startActivity<WebArticleActivity>(Intent.EXTRA_TITLE to "服务协议", "data" to "dealer_service_protocol")
            R.id.tv_private -> startActivity<WebArticleActivity>(Intent.EXTRA_TITLE to "隐私协议", "data" to "privacy_agreement")

            R.id.tv_clear -> {
                // Deletes each entry under cacheDir, including nested ones. If listFiles returns
                // null nothing is deleted, but the toast still shows.
                cacheDir.listFiles()?.forEach { it.deleteRecursively() }
                showToast("已清理")
            }

            // With verifyStatus "10" the store page opens with no result expected. Any other
            // status, including null, opens UpdateStoreActivity with request code 77, so a
            // successful return reloads the store info.
            R.id.layout_storeInfo -> {
                when (UserInfoManager.vStore?.shopVO?.verifyStatus) {
                    "10" -> startActivity<StoreInfoActivity>()

                    else -> startActivityForResult<UpdateStoreActivity>(77)
                }
            }
            R.id.layout_address -> {
                // Request code 99 brings the address list reload in onActivityResult.
                startActivityForResult<AddressActivity>(99)
            }
            // Logout sends exitData only after the user confirms the dialog.
            R.id.tv_logout -> DialogUtils.showConfirmDialog(this, "确认退出登录么?") { exitData._refreshData() }

            R.id.layout_account -> startActivity<AccountInfoActivity>()
            // Because infix `to` binds more loosely than `+`, the title is "关于" joined to the
            // application name.
            R.id.tv_about -> startActivity<WebArticleActivity>(Intent.EXTRA_TITLE to "关于" + getString(R.string.application_name), "data" to "about_NESTLE")
        }
    }


    /**
     * The selected paths go straight to uploadData, which hands the resulting URL to saveData.
     */
    override fun onSelectPhotoForResult(filePath: List<String>) {
        uploadData._refreshData(filePath)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed sub-screens trigger no reload at all.
        if (resultCode != Activity.RESULT_OK) return

        // Code 77 comes from UpdateStoreActivity and code 99 from AddressActivity; any other code
        // is ignored.
        when (requestCode) {
            77 -> loadData._refreshData()
            99 -> addressData._refreshData()
        }
    }
}
