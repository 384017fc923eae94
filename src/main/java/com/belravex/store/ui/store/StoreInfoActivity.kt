/*
 * Loads the store's details, shows them as read-only text, and opens a photo viewer for the
 * business licence and for both sides of the legal person's ID card. The info request uses
 * LoadingHelper on layout_context to show its loading state. When the request completes, the
 * result is cached in UserInfoManager.vStore and then drawn into the text views through initData.
 * The photo taps read their images from that cached vStore, not from the local data field. Before
 * the request completes, the list they pass holds null.
 */
package com.belravex.store.ui.store

import android.os.Bundle
import android.view.View
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.store.StoreInfoEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.ui.common.PhotoViewActivity
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_store_info.*
import org.jetbrains.anko.startActivity

class StoreInfoActivity : BaseActivity() {

    private lateinit var infoData: LoadData<StoreInfoEntity>
    private lateinit var updateData: LoadData<Void>

    /**
     * The last entity passed to initData. It is null until the info request completes.
     */
    private var data: StoreInfoEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_info)
        initView()
        initRequest()
    }

    private fun initRequest() {
        infoData = LoadData(Api.StoreInfo, this)
        infoData._setOnLoadingListener(object: LoadingHelper<StoreInfoEntity>(layout_context, infoData){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<StoreInfoEntity>) {
                // Cached before rendering, so the photo taps, which read vStore, see this result.
                UserInfoManager.vStore = result.data
                initData(result.data)
            }
        })
        infoData._refreshData()

        updateData = LoadData(Api.UpdateStoreName, this)
        updateData._setOnLoadingListener(object: SimpleProgressRequestListener<Void>(this){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
            }
        })

    }

    /**
     * Fills the views only when shopVO is present. With a null shopVO the views keep their layout
     * text.
     */
    fun initData(data: StoreInfoEntity) {
        this.data = data
        data.shopVO?.let {
            tv_name.text = it.name
            tv_businessName.text = it.businessLicenseName
            tv_businessCode.text = it.code
            tv_consignee.text = it.contactUser
            tv_phone.text = it.contactPhone
            tv_businessLicenseCode.text = it.businessLicenseCode
            tv_type.text = it.typeName
            tv_attribute.text = it.attributeName
            tv_corporateName.text = it.corporateName
            tv_corporateIdentityCard.text = it.corporateIdentityCard
            // Joins the province, city, district and street address with spaces, so "A", "B", "C",
            // "D" becomes "A B C D".
            tv_address.text = "${it.provinceName} ${it.municipalityName} ${it.districtName} ${it.address}"

        }
    }

    private fun initView() {
        layout_business.setOnClickListener(this)
        layout_front.setOnClickListener(this)
        layout_black.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.layout_front -> {
                // Each viewer gets a title extra and a one-element list holding the image from the
                // cached store, or null if the store has not loaded yet.
                startActivity<PhotoViewActivity>(
                    "android.intent.extra.TITLE" to "法人身份证人像面",
                    "data" to arrayListOf(
                        UserInfoManager.vStore?.shopVO?.idCardFront
                    )
                )
            }
            R.id.layout_black -> {
                startActivity<PhotoViewActivity>(
                    "android.intent.extra.TITLE" to "法人身份证国徽面",
                    "data" to arrayListOf(
                        UserInfoManager.vStore?.shopVO?.idCardReverse
                    )
                )
            }
            R.id.layout_business -> {
                startActivity<PhotoViewActivity>(
                    "android.intent.extra.TITLE" to "营业执照",
                    "data" to arrayListOf(
                        UserInfoManager.vStore?.shopVO?.businessLicense
                    )
                )
            }
        }
    }

}
