/*
 * Shows the user's coupons in three tabs by status (unused, used, expired), one ItemFragment per
 * ViewPager page. Each fragment builds its recycler adapter first, then a LoadData request for
 * Api.CouponList with its status as a parameter, and starts it with a pull-to-refresh autoRefresh.
 * The title-bar right button opens CouponConvertActivity with request code 11. When that screen
 * returns RESULT_OK, the activity refreshes only the unused tab through the firstFragment
 * reference that the pager adapter keeps up to date.
 */
package com.belravex.store.ui.active

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.utils.ArgumentAttr
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseFragment
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.active.CouponListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.ui.goods.GoodsForCouponActivity
import com.belravex.store.utils.DialogUtils
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import kotlinx.android.synthetic.main.activity_coupon.*
import kotlinx.android.synthetic.main.fragment_list.*
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.support.v4.startActivity

/**
 * 优惠券列表
 */
@Deprecated("没有此页面")
class CouponActivity : BaseActivity() {

    /**
     * Stays null until the pager creates or restores page 0, so onActivityResult uses safe calls
     * and skips the refresh in that case.
     */
    private var firstFragment: ItemFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon)
        initView()
    }

    private fun initView() {

        // The activity itself is the listener, and onClick below dispatches on the view id.
        tv_titleBar_right.setOnClickListener(this)

        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // Sets the page count (3) and the tab titles. getItem maps positions 0, 1 and 2 to
            // statuses in the same order, so a new name needs a matching when branch or its
            // fragment keeps a null status.
            val names = arrayListOf("未使用", "已使用", "已过期")

            override fun getItem(position: Int): Fragment {
                val fragment = ItemFragment()
                when (position) {
                    0 -> {
                        // Page 0 is kept so onActivityResult can refresh it. A page the
                        // FragmentManager restores skips getItem; instantiateItem records it then.
                        fragment.status = "UN_USE"
                        firstFragment = fragment
                    }
                    1 -> fragment.status = "USED"
                    2 -> fragment.status = "EXPIRED"
                }
                return fragment
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                super.instantiateItem(container, position).also { if (position == 0) firstFragment = it as ItemFragment }

            override fun getCount(): Int {
                return names.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return names[position]
            }
        }
        // The tabs take their labels from getPageTitle, so they follow the order of names.
        tabLayout.setupWithViewPager(viewPager)
    }

    class ItemFragment : BaseFragment() {

        /**
         * Defaults to null, so it is only set when the pager's getItem assigns it.
         */
        var status: String? by ArgumentAttr(null)

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_list, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // This order is required: initRequest passes the lateinit adapter to
            // SimpleListRequestListener, so calling initRequest first would throw
            // UninitializedPropertyAccessException.
            initView()
            initRequest()
        }

        /**
         * Both fields are assigned in onViewCreated and must not be read before the view exists.
         */
        private lateinit var loadData: LoadData<CouponListEntity>
        private lateinit var adapter: _BaseRecyclerAdapter<CouponListEntity.Item>
        private fun initRequest() {
            loadData = LoadData(Api.CouponList, this)
            loadData._setOnLoadingListener(
                SimpleListRequestListener(
                    smartRefreshLayout,
                    loadData,
                    adapter
                )
            )

            // status is read here, so it must be assigned before the view is created. It is kept in
            // the arguments, so a fragment the FragmentManager restores still has it.
            loadData._setRequestParams("status" to status)

            // This is the only call here that starts loading; loadData is never asked for data
            // directly.
            smartRefreshLayout.autoRefresh()
        }

        private fun initView() {
            adapter = object : BaseRecyclerAdapter<CouponListEntity.Item>() {

                // USED and EXPIRED use view type 1, the second layout. UN_USE and any unrecognised
                // status fall back to type 0, the layout with the help and use buttons.
                override fun __getItemViewType(position: Int): Int {
                    return when (getItem(position).status) {
                        "EXPIRED", "USED" -> 1
                        "UN_USE" -> 0
                        else -> 0
                    }
                }

                override fun getLayoutResource(viewType: Int): Int {
                    return if (viewType == 0) R.layout.item_list_coupon else R.layout.item_list_coupon2
                }

                override fun bindViewHolder(
                    holder: _ViewHolder,
                    position: Int,
                    item: CouponListEntity.Item
                ) {
                    // The view type is recomputed so the bound view ids match the layout inflated
                    // for this position.
                    if (getItemViewType(position) == 0) {
                        holder.getView<TextView>(R.id.tv_price).text = item.bonusValue

                        // A blank, non-numeric or zero threshold such as "0.00" falls back to 0.0
                        // and shows "无门槛". A threshold of "100" shows "满100可用".
                        if (item.thresholdValue.toDoubleOrNull() ?: 0.0 == 0.0) {
                            holder.getView<TextView>(R.id.tv_desc).text = "无门槛"
                        } else {
                            holder.getView<TextView>(R.id.tv_desc).text =
                                "满" + item.thresholdValue + "可用"
                        }

                        holder.getView<TextView>(R.id.tv_name).text = item.bonusName
                        holder.getView<TextView>(R.id.tv_date).text =
                            item.useStartTime + "-" + item.useEndTime


                        holder.getView<TextView>(R.id.tv_help).setOnClickListener {
                            DialogUtils.showAlertDialog(
                                activity as BaseActivity,
                                "优惠券使用规则",
                                resources.getString(R.string.coupon_rule)
                            )
                        }

                        // The extra "data" reads tv_desc when the button is clicked, so it joins
                        // the name with the text set above, for example bonusName followed by
                        // "满100可用".
                        holder.getView<TextView>(R.id.tv_submit).setOnClickListener {
                            startActivity<GoodsForCouponActivity>(
                                Constant.EXTRA_STRING_ID to item.bonusId,
                                "data" to item.bonusName + holder.getView<TextView>(R.id.tv_desc).text
                            )
                        }
                    } else {
                        holder.getView<TextView>(R.id.tv_price).text = item.bonusValue
                        // This branch always shows the threshold text, even when thresholdValue is
                        // zero.
                        holder.getView<TextView>(R.id.tv_desc).text = "满" + item.thresholdValue + "可用"
                        holder.getView<TextView>(R.id.tv_name).text = item.bonusName
                        holder.getView<TextView>(R.id.tv_date).text =
                            item.useStartTime + "-" + item.useEndTime

                        // Only USED and EXPIRED reach this branch, so any status other than
                        // EXPIRED gets the used icon.
                        if (item.status == "EXPIRED") {
                            holder.getView<ImageView>(R.id.iv_status)
                                .setImageResource(R.drawable.ic_coupon_past)
                        } else {
                            holder.getView<ImageView>(R.id.iv_status)
                                .setImageResource(R.drawable.ic_coupon_use)
                        }
                    }
                }
            }

            recyclerView.adapter = adapter
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 11 matches the request code in onClick. Other codes and cancelled results are ignored,
        // and the used and expired tabs keep their lists.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            firstFragment?.smartRefreshLayout?.autoRefresh()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_titleBar_right -> startActivityForResult<CouponConvertActivity>(11)
        }
    }
}
