/*
 * Shows an order's after-sale photo attachments, grouped into one row per attachment type. The
 * attachment list arrives as JSON in the "data" extra and is parsed once in onCreate. initView
 * then groups it and hands the groups to an outer list whose rows each hold their own image grid.
 * Tapping an image opens PhotoViewActivity on that image's index within its group.
 */
package com.belravex.store.ui.order

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.internal.`$Gson$Types`
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.order.OrderAfterDetailEntity
import com.belravex.store.ui.common.PhotoViewActivity
import com.belravex.store.utils.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import org.jetbrains.anko.startActivity

class OrderAfterSalePhotoActivity : BaseActivity() {

    private lateinit var list: List<OrderAfterDetailEntity.Attachment>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_after_photos)
        // A missing "data" extra, or a blank one mapped to null, fails a non-null assertion and
        // ends the screen at launch. The parameterized ArrayList type keeps the element class, so
        // Gson builds Attachment objects rather than untyped maps.
        list = intent?.getStringExtra("data")!!.let { if (it.isBlank()) null else Gson().fromJson<List<OrderAfterDetailEntity.Attachment>>(it, `$Gson$Types`.newParameterizedTypeWithOwner(null, ArrayList::class.java, OrderAfterDetailEntity.Attachment::class.java)) }!!

        initView()
    }

    private fun initView() {
        // Attachments grouped by their type, keeping the original order
        val groupBy: MutableMap<Any?, MutableList<OrderAfterDetailEntity.Attachment>> = mutableMapOf()
        list.forEach {
            // mutableMapOf keeps insertion order, so groups follow the first appearance of each
            // type. For example, types A, B, A give A=[1st, 3rd] and B=[2nd]. A null
            // attachmentType forms its own group.
            if (groupBy[it.attachmentType] == null) groupBy[it.attachmentType] = arrayListOf()
            groupBy[it.attachmentType]!!.add(it)
        }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = object : BaseRecyclerAdapter<List<OrderAfterDetailEntity.Attachment>>(
            R.layout.item_list_order_after_photos,
            groupBy.entries.map { it.value }
        ) {
            override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, attachments: List<OrderAfterDetailEntity.Attachment>) {
                // first() cannot throw here, because every group is created together with its
                // first attachment.
                viewHolder.getView<TextView>(R.id.tv_name).text = attachments.first().attachmentName
                viewHolder.getView<RecyclerView>(R.id.recyclerView).adapter = object :
                    _BaseRecyclerAdapter<OrderAfterDetailEntity.Attachment>(R.layout.item_grid_img, attachments) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: OrderAfterDetailEntity.Attachment) {
                        holder.getView<ImageView>(R.id.iv_image)
                            .let { imageView -> Glide.with(imageView).load(item.path.refererUrl()).into(imageView) }
                        holder.rootView.setOnClickListener {
                            // The position is the index inside this group's grid, and the path
                            // list comes from the inner adapter's listData. The viewer therefore
                            // pages through this group only.
                            startActivity<PhotoViewActivity>(
                                Constant.EXTRA_INDEX to position,
                                "data" to listData.map { it.path }
                            )
                        }
                    }
                }
            }
        }
    }
}
