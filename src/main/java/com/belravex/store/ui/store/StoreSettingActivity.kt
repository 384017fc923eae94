/*
 * Shows the cached store's avatar, name and description and lets the user edit each of them. The
 * avatar is changed in two requests: a picked photo is uploaded through uploadData, and that
 * upload's completion sends the first returned URL through saveData as headUrl. Name and
 * description edits come from an input dialog and go through the same saveData, one field per
 * request. Each edit passes refreshDataForExtra a block that updates the view and
 * UserInfoManager.store. The name and description blocks also post a change event on EventBus.
 */
package com.belravex.store.ui.store

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.store.UploadEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.ui.common.WebArticleActivity
import com.belravex.store.utils.DialogUtils
import com.belravex.store.utils.refererUrl
import com.belravex.store.utils.refreshDataForExtra
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Systems

import de.hdodenhof.circleimageview.CircleImageView

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

@Deprecated("没有此页面")
class StoreSettingActivity : BaseActivity() {

    /**
     * Shared by the avatar, name and description edits, so its listener only shows the server
     * message. Field-specific updates live in the block given to each refreshDataForExtra call.
     */
    lateinit var saveData: LoadData<Void>
    private lateinit var uploadData: LoadData<List<UploadEntity>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_setting)
        initView()
        initRequest()
    }

    private fun initRequest() {
        uploadData = LoadData(Api.UploadFile, this)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<Any?>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Any?>) {
                (result.data as List<UploadEntity>?)?.firstOrNull()?.let {
                    saveData.refreshDataForExtra("headUrl" to it.url) {
                        UserInfoManager.store?.headUrl = it.url
                        findViewById<CircleImageView>(R.id.iv_header).apply {
                            // This reload skips the circle crop and the placeholders that initView
                            // applies, so the new avatar is drawn with plain Glide defaults.
                            Glide.with(this).load(refererUrl(it.url)).into(this)
                        }
                    }
                }
            }
        })
        // Created after the upload listener that refers to it. That listener only reads saveData
        // when an upload completes, by which time this lateinit field is set.
        saveData = LoadData(Api.VUpdateInfo, this)
        saveData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
            }
        })
    }

    private fun initView() {
        // With no cached store, the views keep their layout defaults, but the click listeners
        // below are still attached.
        UserInfoManager.store?.let {
            findViewById<CircleImageView>(R.id.iv_header).apply {
                Glide.with(this).load(refererUrl(it.headUrl))
                        .apply(
                                RequestOptions.bitmapTransform(CircleCrop())
                                        .error(R.drawable.ic_default_header)
                                        .placeholder(R.drawable.ic_default_header)
                        )
                        .into(this)
            }
            findViewById<TextView>(R.id.tv_storeName).text = it.name
            findViewById<TextView>(R.id.tv_storeDesc).text = it.briefIntroduction
        }

        // All six views share the activity as their listener, and onClick tells them apart by view
        // id.
        findViewById<TextView>(R.id.tv_service).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_header).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_storeName).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_storeDesc).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_get).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_help).setOnClickListener(this)
    }
    /**
     * Reached after the tv_header click calls selectPhoto(1). The returned paths are uploaded as
     * they are.
     */
    override fun onSelectPhotoForResult(filePath: List<String>) {
        uploadData._refreshData(filePath)
    }
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_header -> selectPhoto(1)
            R.id.tv_get ->{
                // copies the store page path to the clipboard
                _Systems.copy(this,"pages/index/main?shopMemberId=${UserInfoManager.store?.shopMemberId}&smallShopId=${UserInfoManager.store?.id}")
                showToast("已复制到粘贴板")
            }
            // The dialog is prefilled with the name currently shown. The entered text is sent
            // under the key name, and the view and cache are then updated from it.
            R.id.tv_storeName -> DialogUtils.showInputDialog(this, "店铺名称", findViewById<TextView>(R.id.tv_storeName).text.toString()) { it ->
                saveData.refreshDataForExtra("name" to it) {
                    findViewById<TextView>(R.id.tv_storeName).text = it
                    UserInfoManager.store?.name = it
                    // The name and description edits post this same event, so subscribers must
                    // match it exactly.
                    EventBus.getDefault().post(Constant.EVENT_BUS_USER_INFO_CHANGE)
                }
            }
            // Same flow as the name edit, but the text is sent under the key briefIntroduction and
            // updates the description view and cache.
            R.id.tv_storeDesc -> DialogUtils.showInputDialog(this, "微店介绍", findViewById<TextView>(R.id.tv_storeDesc).text.toString()) { it ->
                saveData.refreshDataForExtra("briefIntroduction" to it) {
                    findViewById<TextView>(R.id.tv_storeDesc).text = it
                    UserInfoManager.store?.briefIntroduction = it
                    EventBus.getDefault().post(Constant.EVENT_BUS_USER_INFO_CHANGE)
                }
            }
            R.id.tv_service -> startActivity<StoreServiceSettingActivity>()
            // The title travels as Intent.EXTRA_TITLE, and the article key is sent under data.
            R.id.tv_help -> startActivity<WebArticleActivity>(
                    Intent.EXTRA_TITLE to "绑定公众号教程",
                    "data" to "bind_the_official_accounts")
        }
    }

}
