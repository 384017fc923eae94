/*
 * Collects an after-sale request for one order. The user sets a quantity and a reason for each
 * goods row, attaches photos in eight slots, and enters a contact, and the request is then
 * submitted. onCreate reads the order number and return type, initView builds the eight photo
 * adapters, and initRequest wires three requests and starts the goods load, whose result reaches
 * initData. Choosing a reason updates the shared type and reshapes the photo slots through
 * resetUploadPhoto. A tapped upload slot sets selectIndex, and the picked file returns through
 * onSelectPhotoForResult to be uploaded into that slot's adapter. onClick validates everything
 * against type and posts two JSON arrays.
 */
package com.belravex.store.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.order.OrderAfterRequestEntity
import com.belravex.store.entity.store.UploadEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.ui.common.PhotoViewActivity
import com.belravex.store.utils.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Uris

import kotlinx.android.synthetic.main.activity_order_after_request.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONArray
import org.json.JSONObject

class OrderAfterSaleRequestActivity : BaseActivity() {

    /**
     * Order number from the launching intent; it keys both the goods load and the submit as
     * "orderSubNo".
     */
    private lateinit var orderSn: String
    /**
     * Return type from the launching intent, passed through unchanged to the submit request.
     */
    private lateinit var retType: String
    private lateinit var loadData: LoadData<OrderAfterRequestEntity>
    private lateinit var uploadData: LoadData<List<UploadEntity>>
    private lateinit var submitData: LoadData<Any>

    /**
     * Last loaded goods data; stays null until the load completes, and submit then finds no goods
     * and shows the select-goods toast.
     */
    private var data: OrderAfterRequestEntity? = null
    /**
     * Slot index (0..7) of the upload button last tapped, written before the photo picker opens.
     */
    var selectIndex = 0
    /**
     * Slot that receives the next upload result. It is copied from selectIndex when the picker
     * returns, so the upload listener writes into the adapter the user tapped.
     */
    var uploadIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_after_request)
        // Both extras are force-unwrapped, so the launching intent must carry the ID and the type
        // or the screen crashes here.
        orderSn = intent.getStringExtra(Constant.EXTRA_STRING_ID)!!
        retType = intent.getStringExtra(Constant.EXTRA_TYPE)!!
        // initView must run before initRequest because the upload listener indexes photosAdapters,
        // which initView fills.
        initView()
        initRequest()
    }

    private fun initRequest() {
        uploadData = LoadData(Api.UploadFile, this)
        // Only the first uploaded entity is used; an empty result list adds nothing.
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<List<UploadEntity>>(this@OrderAfterSaleRequestActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<UploadEntity>>) {
                val url = result.data.firstOrNull()
                // Inserts the URL at index 1, after the demo item at 0, so new photos appear first
                // and the trailing null upload button stays last.
                if (url != null) photosAdapters[uploadIndex]!!._addItemToUpdate(1, url.url)
            }
        })
        submitData = LoadData(Api.ApplyOrderAfter, this)
        // On success, shows the server message, reports RESULT_OK to the caller, and closes the
        // screen.
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Any>(this@OrderAfterSaleRequestActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Any>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        loadData = LoadData(Api.OrderAfterRequest, this)
        // The goods load goes through a LoadingHelper bound to layout_context and loadData, unlike
        // the other two requests, which use the progress listener.
        loadData._setOnLoadingListener(object : LoadingHelper<OrderAfterRequestEntity>(layout_context, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<OrderAfterRequestEntity>) {
                initData(result.data)
            }
        })
        // Starts the load as soon as the listeners are wired.
        loadData._refreshData("orderSn" to orderSn)
    }

    fun initData(data: OrderAfterRequestEntity) {
        // Kept so onClick can read each goods item's count and cause at submit time.
        this.data = data
        // The adapter binds the entity's goodsList directly, so count and cause edits made in the
        // rows mutate the objects that submit reads later.
        recyclerView.adapter = object : _BaseRecyclerAdapter<OrderAfterRequestEntity.Goods>(R.layout.item_list_after_goods, data.goodsList) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: OrderAfterRequestEntity.Goods) {
                val image = holder.getView<ImageView>(R.id.iv_image)
                Glide.with(image)
                        .load(item.thumbImgUrl.refererUrl())
                        .into(image)
                holder.getView<TextView>(R.id.tv_name).text = item.goodsNameSale
                holder.getView<TextView>(R.id.tv_count).text = item.count.toString()
                holder.getView<View>(R.id.iv_del).setOnClickListener {
                    // Count stays within 0..maxApplyCount. A row left at 0 is left out of the
                    // submitted detail list.
                    if (item.count > 0) {
                        item.count--
                        holder.getView<TextView>(R.id.tv_count).text = item.count.toString()
                    }
                }
                holder.getView<View>(R.id.iv_add).setOnClickListener {
                    if(item.count < item.maxApplyCount){
                        item.count++
                        holder.getView<TextView>(R.id.tv_count).text = item.count.toString()
                    }
                }
                holder.getView<TextView>(R.id.tv_cause).setOnClickListener {
                    // The list position of the picked reason, not its text, selects the photo
                    // layout below, so reordering this list changes which slots are required.
                    val causes = arrayListOf("客户要求取消", "爆罐/泄露", "变形/破损", "错发", "漏发", "其他")
                    alert {
                        items(causes) { _, index ->
                            holder.getView<TextView>(R.id.tv_cause).text = causes[index]
                            item.cause = causes[index]
                            // type is the photo layout variant of the reason and is shared by all
                            // goods rows, so the last choice made on any row wins.
                            // Maps the reason to a photo layout: 0 shows none, 1..3 use layout 3,
                            // 4 uses layout 1, 5 uses layout 2.
                            type = when (index) {
                                0 -> 0
                                1, 2, 3 -> 3
                                4 -> 1
                                5 -> 2
                                else -> 0
                            }
                            // Uses the isMilk of the row whose reason was just picked, which
                            // decides whether slot 8 stays visible.
                            resetUploadPhoto(type, item.isMilk)
                        }
                    }.show()
                }
            }
        }
    }

    /**
     * Shows or hides the eight photo slots and sets their captions for a layout variant. A starred
     * caption marks a slot that onClick requires. Values outside -1..3 leave the slots as they
     * were, though the title is still shown and the milk rule still applies.
     */
    fun resetUploadPhoto(type: Int, isMilk: Boolean) {
        // The title is shown for every type, including -1 and 0, when all slots are hidden.
        layout_title.visibility = View.VISIBLE
        when (type) {
            -1, 0 -> {
                layout_photo1.visibility = View.GONE
                layout_photo2.visibility = View.GONE
                layout_photo3.visibility = View.GONE
                layout_photo4.visibility = View.GONE
                layout_photo5.visibility = View.GONE
                layout_photo6.visibility = View.GONE
                layout_photo7.visibility = View.GONE
                layout_photo8.visibility = View.GONE
            }
            // Variant 1 shows slots 1 to 5, all starred, matching the five checks onClick runs for
            // type 1.
            1 -> {
                layout_photo1.visibility = View.VISIBLE
                tv_photo1.text = "*1、快递面单照（最多可提供3张，完整清晰的快递面单图片，运单号等文字信息需清晰可辨识）"
                layout_photo2.visibility = View.VISIBLE
                tv_photo2.text = "*2、包裹箱体照片（仅限1张，包裹整个箱体照，不能是局部图片，如箱体受损请图片体现出来）"
                layout_photo3.visibility = View.VISIBLE
                tv_photo3.text = "*3、包裹开箱照（最多可提供2张，呈现整体包裹和内物的开箱照片，可以明显直观显示打包情况）"
                layout_photo4.visibility = View.VISIBLE
                tv_photo4.text = "*4、装箱清单（仅限1张，文字信息需清晰可辨识，如包裹内有装箱清单必须提供）"
                layout_photo5.visibility = View.VISIBLE
                tv_photo5.text = "*5、所有商品和包装箱合照（仅限1张）"
                layout_photo6.visibility = View.GONE
                layout_photo7.visibility = View.GONE
                layout_photo8.visibility = View.GONE
            }
            // Variant 2 shows all eight slots with no star, and onClick enforces no photo checks
            // for it.
            2 -> {
                layout_photo1.visibility = View.VISIBLE
                tv_photo1.text = "1、快递面单照（最多可提供3张，完整清晰的快递面单图片，运单号等文字信息需清晰可辨识）"
                layout_photo2.visibility = View.VISIBLE
                tv_photo2.text = "2、包裹箱体照片（仅限1张，包裹整个箱体照，不能是局部图片，如箱体受损请图片体现出来）"
                layout_photo3.visibility = View.VISIBLE
                tv_photo3.text = "3、包裹开箱照（最多可提供2张，呈现整体包裹和内物的开箱照片，可以明显直观显示打包情况）"
                layout_photo4.visibility = View.VISIBLE
                tv_photo4.text = "4、装箱清单（仅限1张，文字信息需清晰可辨识，如包裹内有装箱清单必须提供）"
                layout_photo5.visibility = View.VISIBLE
                tv_photo5.text = "5、所有商品和包装箱合照（仅限1张）"
                layout_photo6.visibility = View.VISIBLE
                tv_photo6.text = "6、问题商品细节照（最多可提供10张，若多个破损，需提供破损商品并排图，要求一张图片体现问题商品数量和细节）"
                layout_photo7.visibility = View.VISIBLE
                tv_photo7.text = "7、问题商品二维码贴标（最多可提供10张）"
                layout_photo8.visibility = View.VISIBLE
                tv_photo8.text = "8、产品条码、批次号（仅限奶粉必须提供，最多可提供10张，如效期和商品条码不在同一面，请分别提供； 如多个破损，请提供合照）"
            }
            // Variant 3 stars every slot except 7, matching onClick, which checks indexes 0..5 and
            // 7.
            3 -> {
                layout_photo1.visibility = View.VISIBLE
                tv_photo1.text = "*1、快递面单照（最多可提供3张，完整清晰的快递面单图片，运单号等文字信息需清晰可辨识）"
                layout_photo2.visibility = View.VISIBLE
                tv_photo2.text = "*2、包裹箱体照片（仅限1张，包裹整个箱体照，不能是局部图片，如箱体受损请图片体现出来）"
                layout_photo3.visibility = View.VISIBLE
                tv_photo3.text = "*3、包裹开箱照（最多可提供2张，呈现整体包裹和内物的开箱照片，可以明显直观显示打包情况）"
                layout_photo4.visibility = View.VISIBLE
                tv_photo4.text = "*4、装箱清单（仅限1张，文字信息需清晰可辨识，如包裹内有装箱清单必须提供）"
                layout_photo5.visibility = View.VISIBLE
                tv_photo5.text = "*5、所有商品和包装箱合照（仅限1张）"
                layout_photo6.visibility = View.VISIBLE
                tv_photo6.text = "*6、问题商品细节照（最多可提供10张，若多个破损，需提供破损商品并排图，要求一张图片体现问题商品数量和细节）"
                layout_photo7.visibility = View.VISIBLE
                tv_photo7.text = "7、问题商品二维码贴标（最多可提供10张）"
                layout_photo8.visibility = View.VISIBLE
                tv_photo8.text = "*8、产品条码、批次号（仅限奶粉必须提供，最多可提供10张，如效期和商品条码不在同一面，请分别提供； 如多个破损，请提供合照）"
            }
        }
        // Runs after the when, so slot 8 is hidden for non-milk goods even under variants 2 and 3.
        // Hidden this way, the index-7 check in onClick is skipped.
        if (!isMilk) {
            layout_photo8.visibility = View.GONE
        }
    }

    private fun initView() {
        tv_titleBar_right.setOnClickListener(this)
        // The second argument caps how many photos a slot holds: slot 1 takes 3, slot 3 takes 2,
        // slots 6 to 8 take 10, the rest take 1. The index ties each adapter to its slot for
        // selectIndex.
        photosAdapters[0] = createPhotoAdapter(0, 3, R.drawable.upload_sample_1)
        photosAdapters[1] = createPhotoAdapter(1, 1, R.drawable.upload_sample_2)
        photosAdapters[2] = createPhotoAdapter(2, 2, R.drawable.upload_sample_3)
        photosAdapters[3] = createPhotoAdapter(3, 1, R.drawable.upload_sample_4)
        photosAdapters[4] = createPhotoAdapter(4, 1, R.drawable.upload_sample_5)
        photosAdapters[5] = createPhotoAdapter(5, 10, R.drawable.upload_sample_6)
        photosAdapters[6] = createPhotoAdapter(6, 10, R.drawable.upload_sample_7)
        photosAdapters[7] = createPhotoAdapter(7, 10, R.drawable.upload_sample_8)

        // Adapter i drives recyclerView(i+1), the same numbering as layout_photo(i+1),
        // tv_photo(i+1) and typeNames[i].
        recyclerView1.adapter = photosAdapters[0]
        recyclerView2.adapter = photosAdapters[1]
        recyclerView3.adapter = photosAdapters[2]
        recyclerView4.adapter = photosAdapters[3]
        recyclerView5.adapter = photosAdapters[4]
        recyclerView6.adapter = photosAdapters[5]
        recyclerView7.adapter = photosAdapters[6]
        recyclerView8.adapter = photosAdapters[7]
    }
    /**
     * Photo layout variant from the last reason picked on any row; -1 until a reason is chosen, so
     * submit checks no photos.
     */
    var type = -1

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_titleBar_right -> { //提交
                val contactName = edit_name.text.toString()
                // Contact name and phone are only checked for blank input.
                if (contactName.isBlank()) {
                    showToast("请输入联系人")
                    return
                }
                val contactPhone = edit_phone.text.toString()
                if (contactPhone.isBlank()) {
                    showToast("请输入联系电话")
                    return
                }
                // Built as the slots are walked, so a failed check returns before anything is
                // submitted.
                val uploadAttachmentList = JSONArray()
                // The whole submit returns from inside this lambda on the first missing photo, so
                // the toast shows only the earliest failing slot.
                photosAdapters.forEachIndexed { index, _ ->
                    val photos = photosAdapters[index]!!.listData.filterNotNull()
                    // Required-photo checks only run for layout variants 1 and 3, whose slots are
                    // starred. Every other value accepts empty slots.
                    when (type) {
                        1 -> {
                            when (index) {
                                0 -> if (photos.isEmpty()) return showToast("请上传快递面单照")
                                1 -> if (photos.isEmpty()) return showToast("请上传包裹箱体照片")
                                2 -> if (photos.isEmpty()) return showToast("请上传包裹开箱照")
                                3 -> if (photos.isEmpty()) return showToast("请上传装箱清单")
                                4 -> if (photos.isEmpty()) return showToast("请上传所有商品和包装箱合照")
                            }
                        }
                        3 -> {
                            when (index) {
                                0 -> if (photos.isEmpty()) return showToast("请上传快递面单照")
                                1 -> if (photos.isEmpty()) return showToast("请上传包裹箱体照片")
                                2 -> if (photos.isEmpty()) return showToast("请上传包裹开箱照")
                                3 -> if (photos.isEmpty()) return showToast("请上传装箱清单")
                                4 -> if (photos.isEmpty()) return showToast("请上传所有商品和包装箱合照")
                                5 -> if (photos.isEmpty()) return showToast("请上传问题商品细节照")
                                7 -> {
                                    // The milk photos are required whenever slot 8 is shown,
                                    // that is, when the goods whose reason was picked is milk.
                                    if (layout_photo8.visibility == View.VISIBLE && photos.isEmpty()) return showToast("奶粉必须提供 产品条码、批次号和效期处照片")
                                }
                            }
                        }
                    }
                    // Each photo becomes its own attachment entry. Slot i sends name typeNames[i]
                    // and type i+1, e.g. three photos in slot 1 give three entries with type "1".
                    photos.forEach { p ->
                        uploadAttachmentList.put(JSONObject().apply {
                            put("attachmentName", typeNames[index])
                            put("attachmentType", (index + 1).toString())
                            put("path", p)
                        })
                    }
                }

                val retNextDetailList = JSONArray()
                // Only goods with count above 0 are sent, and each needs a reason; the first row
                // without one stops the whole submit.
                data?.goodsList?.forEachIndexed { index, goods ->
                    if (goods.count > 0) {
                        if (goods.cause == null || goods.cause!!.isBlank()) return showToast("请选择退款原因")
                        retNextDetailList.put(JSONObject().apply {
                            put("refundReason", goods.cause)
                            // Reads the remark from the row view at the goods' position, so it
                            // relies on that row being a laid-out child of recyclerView.
                            put("refundRemark", recyclerView.getChildAt(index).findViewById<EditText>(R.id.edit_cause).text.toString())
                            put("specCode", goods.goodsCode)
                            put("wrongNum", goods.count)
                        })
                    }
                }
                // Reached when all counts are 0 or the goods never loaded.
                if (retNextDetailList.length() == 0) return showToast("请选择售后商品")
                submitData._refreshData(
                        "orderSubNo" to orderSn,
                        "retNextWorkContactsName" to contactName,
                        "retNextWorkTel" to contactPhone,
                        "retType" to retType,
                        "retNextAttachmentList" to uploadAttachmentList,
                        "retNextDetailDTOList" to retNextDetailList
                )
            }
        }
    }

    /**
     * Attachment names by slot index; the order must match photosAdapters and the layout_photo
     * numbering.
     */
    private val typeNames = arrayOf("快递面单照", "快递外箱整体照", "包裹开箱照", "装箱清单", "所有商品和包装箱合照", "问题商品细节照", "问题商品PICC溯", "产品条码、批次号")

    /**
     * One adapter per photo slot, filled by initView; entries are nullable only until then.
     */
    val photosAdapters = arrayOfNulls<_BaseRecyclerAdapter<String>>(8)

    /**
     * Builds a photo slot list starting as [null, null]. Position 0 is always the demo item, a
     * null elsewhere is the upload button, and any string is an uploaded photo URL. onClick drops
     * the nulls with filterNotNull to get the uploaded URLs.
     */
    private fun createPhotoAdapter(index: Int, maxTotal: Int, resDrawable: Int): _BaseRecyclerAdapter<String> {
        return object : _BaseRecyclerAdapter<String>(mutableListOf(null, null)) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: String?) {
                when (__getItemViewType(position)) {
                    0 -> {
                        // Shows the bundled sample drawable for this slot and opens it full screen
                        // when tapped.
                        val demoUrl = _Uris.fromResource(this@OrderAfterSaleRequestActivity, resDrawable).toString()
                        val image = holder.getView<ImageView>(R.id.iv_image)
                        Glide.with(image)
                                .load(demoUrl.refererUrl())
                                .into(image)
                        holder.getView<View>(R.id.iv_image).setOnClickListener {
                            startActivity(Intent(this@OrderAfterSaleRequestActivity, PhotoViewActivity::class.java).putStringArrayListExtra("data", arrayListOf(demoUrl)))
                        }
                    }
                    1 -> {
                        holder.getView<View>(R.id.iv_image).setOnClickListener {
                            // Records which slot asked for a photo before the picker opens;
                            // onSelectPhotoForResult reads it.
                            selectIndex = index
                            selectPhoto(1)
                        }
                    }
                    2 -> {
                        val image = holder.getView<ImageView>(R.id.iv_image)
                        Glide.with(image)
                                .load(item.refererUrl())
                                .into(image)
                        holder.getView<View>(R.id.iv_image).setOnClickListener {
                            val arrayList = arrayListOf<String>()
                            // The non-null assertion holds because view type 2 is only given to
                            // non-null items.
                            arrayList.add(item!!)
                            AnkoInternals.internalStartActivity(this@OrderAfterSaleRequestActivity, PhotoViewActivity::class.java, arrayOf("data" to arrayList))
                        }
                        holder.getView<View>(R.id.iv_close).setOnClickListener {
                            // Removes by value, so if the same URL was added twice, which copy is
                            // removed is up to the adapter.
                            _removeItemToUpdate(item)
                        }
                    }
                }
            }

            override fun getItemCount(): Int {
                // Caps rows at demo plus maxTotal, which hides the trailing upload button once the
                // slot is full. With maxTotal 1 and list [null, url, null], 3 items cap to 2: the
                // demo and the photo.
                return super.getItemCount().coerceAtMost(maxTotal + 1)
            }

            /**
             * Maps rows to types: 0 is the demo at position 0, 1 is the upload button, 2 is a
             * photo.
             */
            override fun __getItemViewType(position: Int): Int {
                return when (position) {
                    0 -> 0
                    else -> if (getItem(position) == null) 1 else 2
                }
            }

            override fun getLayoutResource(viewType: Int): Int {
                return when (viewType) {
                    // Layouts match __getItemViewType: type 1 is the upload button, type 0 is the
                    // demo, and everything else is an image with a close button.
                    1 -> R.layout.item_grid_upload_upload
                    0 -> R.layout.item_grid_upload_demo
                    else -> R.layout.item_grid_upload_image
                }
            }
        }
    }

    override fun onSelectPhotoForResult(filePath: List<String>) {
        // Locks in the target slot before the upload starts, so the listener adds the result to
        // the slot that was tapped.
        uploadIndex = selectIndex
        uploadData._refreshData(filePath)
    }


}
