/*
 * Lets the store's service phone number and its wxQrCode image be edited, both saved through one
 * shared update request. Clicking the phone label opens an input dialog whose value goes straight
 * to saveData. Clicking the upload label starts a photo pick; the chosen paths go to uploadData,
 * and the first returned URL is then sent to saveData. After each save the label and the cached
 * UserInfoManager.store are updated, so views built later from that cache match the server.
 */
package com.belravex.store.ui.store

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.store.UploadEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.ui.common.WebArticleActivity
import com.belravex.store.utils.DialogUtils
import com.belravex.store.utils.refreshDataForExtra
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

import kotlinx.android.synthetic.main.activity_setting_service.*
import org.jetbrains.anko.startActivity

class StoreServiceSettingActivity:BaseActivity() {
    /**
     * One request for both fields: each call sends a single key through refreshDataForExtra, and
     * its trailing block updates the view and cache.
     */
    lateinit var saveData:LoadData<Void>
    private lateinit var uploadData: LoadData<List<UploadEntity>>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_service)
        initView()
        initRequest()
    }

    private fun initRequest() {
        saveData = LoadData(Api.VUpdateInfo,this)
        saveData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
            }
        })

        uploadData = LoadData(Api.UploadFile,this)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<List<UploadEntity>>(this){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<UploadEntity>>) {
                // Only the first uploaded entity's url is saved; a null or empty result sends
                // nothing and leaves the label unchanged.
                result.data?.firstOrNull()?.let {
                    saveData.refreshDataForExtra("wxQrCode" to it.url){
                        tv_upload.text="已上传"
                        UserInfoManager.store?.wxQrCode=it.url
                    }
                }
            }
        })
    }

    private fun initView() {
        tv_service.setOnClickListener(this)
        tv_help.setOnClickListener(this)
        tv_upload.setOnClickListener(this)
        // With no cached store, both labels keep their layout text; a blank wxQrCode clears the
        // upload label.
        UserInfoManager.store?.run {
            tv_service.text=phone
            if(wxQrCode.isNullOrBlank()){
                tv_upload.text=""
            }else{
                tv_upload.text="已上传"
            }
        }
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.tv_service->{
                // The dialog is prefilled with the cached phone, and the entered value is saved
                // before the label changes.
                DialogUtils.showInputDialog(this,"客服电话",UserInfoManager.store?.phone){
                    saveData.refreshDataForExtra("phone" to it){
                        tv_service.text=it
                        UserInfoManager.store?.phone=it
                    }
                }
            }
            R.id.tv_help->{
                startActivity<WebArticleActivity>(Intent.EXTRA_TITLE to "如何获取微信二维码", "data" to "get_the_qr_code")
            }
            R.id.tv_upload->selectPhoto(1)
        }
    }

    override fun onSelectPhotoForResult(filePath: List<String>) {
        // All selected paths go to one upload, but the completion handler keeps only the first
        // result.
        uploadData._refreshData(filePath)
    }
}
