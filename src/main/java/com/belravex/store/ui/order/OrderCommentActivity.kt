/*
 * Lets the user write a comment with up to three photos on the first goods item of an order and
 * submit it. onCreate reads the order number and the goods JSON from the intent, then builds the
 * views before the two loaders. Picking photos triggers onSelectPhotoForResult, which uploads
 * them. The first returned URL is inserted at the front of the photo adapter. The title-bar button
 * collects the text and the non-null adapter entries into a single submit request. On success the
 * screen shows the message, returns RESULT_OK and finishes.
 */
package com.belravex.store.ui.order

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.internal.`$Gson$Types`
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.order.OrderListEntity
import com.belravex.store.entity.store.UploadEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.ui.common.PhotoViewActivity
import com.belravex.store.utils.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._RecyclerView
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.min

class OrderCommentActivity : BaseActivity() {

    private lateinit var list: List<OrderListEntity.Goods>
    private lateinit var orderSn: String

    /**
     * Holds the uploaded photo URLs plus one trailing null entry, which acts as the add button.
     */
    internal lateinit var adapter: _BaseRecyclerAdapter<String?>

    private lateinit var submitData: LoadData<Void>
    private lateinit var uploadData: LoadData<List<UploadEntity>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_comment)
        // Constant.EXTRA_STRING_ID is required; without it the null assertion fails at launch.
        this.orderSn = intent?.getStringExtra(Constant.EXTRA_STRING_ID)!!
        // A "data" extra that is null or blank becomes null and fails the assertion, so the goods
        // list is required.
        list = intent.getStringExtra("data").let { if (it.isNullOrBlank()) null else Gson().fromJson<List<OrderListEntity.Goods>>(it, `$Gson$Types`.newParameterizedTypeWithOwner(null, ArrayList::class.java, OrderListEntity.Goods::class.java)) }!!
        initView()
        initRequest()
    }

    private fun initRequest() {
        uploadData = LoadData(Api.UploadFile, this)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<List<UploadEntity>>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<UploadEntity>>) {
                // Only the first uploaded file is kept. Inserting at index 0 pushes the null entry
                // back: [null] becomes [a, null], then [b, a, null], then [c, b, a, null]. With
                // the three-item cap this last list shows c, b, a and hides the add button.
                result.data.firstOrNull()?.let { adapter._addItemToUpdate(0, it.url) }
            }
        })
        submitData = LoadData(Api.OrderComment, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_titleBar_right).setOnClickListener(this@OrderCommentActivity)
        // A null entry is shown as the "add photo" button
        adapter = object : _BaseRecyclerAdapter<String?>(mutableListOf<String?>(null)) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: String?) {
                // View type 0 is the null add-button entry and type 1 is an uploaded photo, as
                // decided by __getItemViewType below.
                when (__getItemViewType(position)) {
                    0 -> holder.getView<View>(R.id.iv_image).setOnClickListener {
                        selectPhoto(1)
                    }
                    1 -> {
                        holder.getView<ImageView>(R.id.iv_image).let { imageView -> Glide.with(imageView).load(item.refererUrl()).into(imageView) }
                        holder.getView<View>(R.id.iv_image).setOnClickListener {
                            startActivity<PhotoViewActivity>("data" to arrayListOf(item!!))
                        }
                        holder.getView<View>(R.id.iv_close).setOnClickListener {
                            // Removing a photo shortens the list, which can bring the trailing
                            // null add button back inside the three-item cap.
                            _removeItemToUpdate(item)
                        }
                    }
                }
            }

            override fun getLayoutResource(viewType: Int): Int = if (viewType == 0) R.layout.item_grid_upload_upload else R.layout.item_grid_upload_image
            // Caps the grid at three cells, so at most three photos can be shown. Once three are
            // present, the add entry falls outside the visible range.
            override fun getItemCount(): Int = min(super.getItemCount(), 3)

            override fun __getItemViewType(position: Int): Int {
                if (getItem(position) == null) return 0
                return 1
            }
        }
        findViewById<_RecyclerView>(R.id.recyclerView).adapter = adapter
        // Only the first goods item is displayed, and nothing is filled in when the list is empty.
        list.firstOrNull().apply {
            if (this != null) {
                findViewById<ImageView>(R.id.iv_goodsImg).let { imageView -> Glide.with(imageView).load(this.thumbImgUrl.refererUrl()).into(imageView) }
                findViewById<TextView>(R.id.tv_name).text = goodsNameSale
                // specName falls back to spec, and a null expiryDate becomes empty. For example,
                // specName "500g" with no date shows "500g " with a trailing space.
                findViewById<TextView>(R.id.tv_attr).text = "${specName ?: spec} ${expiryDate ?: ""}"
                findViewById<TextView>(R.id.tv_count).text = "x" + specQty
            }
        }
    }

    override fun onSelectPhotoForResult(filePath: List<String>) {
        // The selected paths go to the upload loader, and its completion callback adds the
        // resulting URL to the grid.
        uploadData._refreshData(filePath)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_titleBar_right -> {
                val content = findViewById<EditText>(R.id.edit_message).text.toString()
                val pictureList = JSONArray()
                // filterNotNull drops the add-button entry, so only uploaded URLs become
                // pictureList items, each with sort 0.
                adapter.listData.filterNotNull().forEach {
                    val item = JSONObject()
                    item.put("sort", 0)
                    item.put("url", it)
                    pictureList.put(item)
                }
                // goodsCodeSale is sent as null if the goods list is empty.
                submitData._refreshData("content" to content, "goodsCodeSale" to list.firstOrNull()?.goodsCodeSale, "orderNo" to orderSn, "pictureList" to pictureList)
            }
        }
    }
}
