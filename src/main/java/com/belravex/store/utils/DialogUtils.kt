/*
 * Builds and shows the app's modal dialogs, each from a fresh BaseDialog with its own layout, with
 * its views filled by id and its buttons wired to dismiss it or hand a result to a caller's
 * lambda. No state is shared between calls. Each dialog lives only as long as its listeners hold
 * it. Selection dialogs keep their current choice in a local variable captured by the row and
 * submit listeners, and report it only when the user confirms. selectDate uses the platform
 * DatePickerDialog instead, and a private helper restyles that picker's dividers through
 * reflection before showing it.
 */
package com.belravex.store.utils

import android.app.Activity
import android.app.DatePickerDialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseDialog
import com.belravex.store.entity.active.DetailDiscountEntity
import com.belravex.store.entity.goods.GoodsCouponEntity
import com.belravex.store.entity.home.ArticleEntity
import com.belravex.store.entity.member.MemberGoodsEntity
import com.belravex.store.entity.order.EarningsEntity
import com.belravex.store.ui.store.UploadLetterActivity
import com.belravex.store.ui.user.RegisterCodeActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Classes
import com.zhusx.core.utils._Dates
import com.zhusx.core.utils._EditTexts
import com.zhusx.core.utils._Intents

import java.util.Calendar

import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONArray

/**
 * Stateless holder, so every function can be called from any activity without setup; nothing must
 * be called first.
 */
object DialogUtils {

    /**
     * A blank desc hides the description line, and icon -1 hides the image. Any other value is
     * used as a drawable resource and forces the image visible. The callback gets an empty string
     * and runs only on confirm; cancel and close just dismiss.
     */
    fun showConfirmDialog(
        activity: Activity,
        message: String,
        desc: String = "",
        icon: Int = -1,
        btn: String = "确认",
        callback: (String) -> Unit
    ) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_confirm)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog.findViewById<TextView>(R.id.tv_message).text = message
        if (desc.isBlank()) {
            dialog.findViewById<View>(R.id.tv_desc).visibility = View.GONE
        } else {
            dialog.findViewById<TextView>(R.id.tv_desc).text = desc
        }
        if (icon == -1) {
            dialog.findViewById<View>(R.id.iv_image).visibility = View.GONE
        } else {
            dialog.findViewById<ImageView>(R.id.iv_image).setImageResource(icon)
            dialog.findViewById<View>(R.id.iv_image).visibility = View.VISIBLE
        }
        dialog.findViewById<TextView>(R.id.tv_confirm).text = btn
        // Dismisses before calling back, so the callback may open another dialog without stacking
        // on this one.
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            dialog.dismiss()
            callback("")
        }
        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Reuses the confirm layout with fixed texts and icon. Cancel is hidden, so confirm and close
     * are the only exits, and neither reports back to the caller.
     */
    fun showWithdrawSuccess(activity: Activity) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_confirm)
        dialog._setBackgroundColor(Color.TRANSPARENT)

        dialog.findViewById<TextView>(R.id.tv_message).text ="申请提现成功"
        dialog.findViewById<View>(R.id.iv_image).visibility = View.VISIBLE
        dialog.findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.icon_2)

        dialog.findViewById<TextView>(R.id.tv_desc).text ="提现审核通过后，会在7个工作日内到账，节假日顺延。您可通过“申请提现记录”查看提现进度。"
        dialog.findViewById<View>(R.id.tv_cancel).visibility = View.GONE
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * The callback gets the raw field text, which may be empty, and runs before the dismiss.
     */
    fun showInputDialog(activity: BaseActivity, title: String? = "", value: String? = "", callback: (String) -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_input)
        dialog.findViewById<TextView>(R.id.tv_title).text = title
        val text = dialog.findViewById<EditText>(R.id.edit_message)
        _EditTexts.setText(text, value)
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            callback(text.text.toString())
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Same flow as showInputDialog; only the inflated layout differs, so any input limits come
     * from that layout.
     */
    fun showInputDecimalsDialog(activity: BaseActivity, title: String? = "", value: String? = "", callback: (String) -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_input_decimals)
        dialog.findViewById<TextView>(R.id.tv_title).text = title
        val text = dialog.findViewById<EditText>(R.id.edit_message)
        _EditTexts.setText(text, value)
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            callback(text.text.toString())
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Information only: both confirm and close merely dismiss, and no result is returned.
     */
    fun showAlertDialog(activity: BaseActivity, title: String? = "", message: String? = "") {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_alert)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog.findViewById<TextView>(R.id.tv_title).text = title
        dialog.findViewById<TextView>(R.id.tv_message).text = message
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Unlike showConfirmDialog, the callback runs before dismissal, and the confirm label comes
     * from btnText.
     */
    fun showActionAlertDialog(activity: BaseActivity, title: String = "", message: String? = "", btnText: String? = "", callback: (String) -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_alert2)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog.findViewById<TextView>(R.id.tv_title).text = title
        dialog.findViewById<TextView>(R.id.tv_message).text = message
        dialog.findViewById<TextView>(R.id.tv_confirm).text = btnText
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener{
            callback("")
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener { dialog.dismiss()}
        dialog.show()
    }

    /**
     * Each row's claim button builds a new JSONArray holding only that coupon's id. For example,
     * tapping the row with id 12 passes [12] to onGet. The dialog stays open after a claim, so
     * several coupons can be claimed in turn.
     */
    fun showCoupon(activity: BaseActivity, couponList: List<GoodsCouponEntity>?, onGet: (JSONArray) -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_get_coupon)
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<RecyclerView>(R.id.recyclerView).adapter =
            object : _BaseRecyclerAdapter<GoodsCouponEntity>(R.layout.item_list_coupon, couponList) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, item: GoodsCouponEntity) {
                    holder.getView<TextView>(R.id.tv_price).text = "${item.bonusValue}元"
                    holder.getView<TextView>(R.id.tv_desc).text = "满${item.thresholdValue}可用"
                    holder.getView<TextView>(R.id.tv_name).text = item.bonusName
                    holder.getView<TextView>(R.id.tv_date).text = "有效期:\n${item.useStartTime}-${item.useEndTime}"
                    holder.getView<TextView>(R.id.tv_submit).text = "立即\n领取"
                    holder.getView<View>(R.id.tv_help).visibility = View.GONE
                    holder.getView<TextView>(R.id.tv_submit).setOnClickListener {
                        val array = JSONArray()
                        array.put(item.id)
                        onGet(array)
                    }
                }
            }
        dialog.show()
    }

    /**
     * Read-only list: each row shows one rule description, and only the close button dismisses.
     */
    fun showDiscount(activity: BaseActivity, list: List<DetailDiscountEntity>) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_discount)
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<RecyclerView>(R.id.recyclerView).adapter =
            object : _BaseRecyclerAdapter<DetailDiscountEntity>(R.layout.item_list_coupon_tag, list) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, item: DetailDiscountEntity) {
                    holder.getView<TextView>(R.id.tv_name).text = item.activityRuleDesc
                }
            }
        dialog.show()
    }

    /**
     * Confirm opens RegisterCodeActivity with no extras and then dismisses. Cancel and close just
     * dismiss.
     */
    fun showVisitorsToRegister(activity: Activity) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_confirm)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog.findViewById<TextView>(R.id.tv_message).text = "您的账户还未完善门店注册资料， 请尽快完善！"
        dialog.findViewById<TextView>(R.id.tv_desc).text = "该功能在完善门店注册资料并通过审核后才能使用，请尽快完善注册资料。"
        dialog.findViewById<View>(R.id.iv_image).visibility = View.GONE
        dialog.findViewById<TextView>(R.id.tv_confirm).text = "去完善"
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            AnkoInternals.internalStartActivity(activity, RegisterCodeActivity::class.java, emptyArray())
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Static explanation layout. Close and confirm both dismiss it.
     */
    fun showFaceDesc(activity: BaseActivity) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_face_desc)
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Shown as a bottom sheet. The preselection compares current against the two labels' displayed
     * text. If current matches neither, the when does nothing and both views keep the state set in
     * the layout.
     */
    fun showSelectBank(activity: BaseActivity, current: String, callback: (String) -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_select_bank)
        dialog._setGravity(Gravity.BOTTOM)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        val tvSelf = dialog.findViewById<TextView>(R.id.tv_self)
        val tvPublic = dialog.findViewById<TextView>(R.id.tv_public)
        // Labels are read before any listener fires, so they must already be set by the layout at
        // this point.
        when (current) {
            tvSelf.text.toString() -> {
                tvSelf.isSelected = true
                tvPublic.isSelected = false
            }
            tvPublic.text.toString() -> {
                tvSelf.isSelected = false
                tvPublic.isSelected = true
            }
        }
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        // The chosen label's text, not an id, is passed to the callback. Callers therefore match
        // on the same strings the layout shows.
        tvSelf.setOnClickListener {
            callback(tvSelf.text.toString())
            dialog.dismiss()
        }
        tvPublic.setOnClickListener {
            callback(tvPublic.text.toString())
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Confirm dismisses first, then starts UploadLetterActivity for a result with request code 77.
     * The outcome arrives in the calling activity's result handler under that code.
     */
    fun showEarningAccountHint(activity: BaseActivity) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_account_hint)
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            dialog.dismiss()
            AnkoInternals.internalStartActivityForResult(activity, UploadLetterActivity::class.java, 77, emptyArray())
        }
        dialog.show()
    }

    /**
     * Notice only: close and confirm both just dismiss.
     */
    fun showEarningAccountAudit(activity: BaseActivity) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_account_audit)
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Bottom sheet that shows the account and usable balance from data, then checks the typed
     * amount before handing it on. Invalid input shows a toast and keeps the dialog open.
     */
    fun showGetEarnings(activity: BaseActivity, data: EarningsEntity?, callback: (String) -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_get_earnings)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog._setGravity(Gravity.BOTTOM)
        dialog.findViewById<TextView>(R.id.tv_account).text = "${data?.bankName}    ${data?.bankCardNumber}"
        dialog.findViewById<TextView>(R.id.tv_balance).text = data?.balanceUsable
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.tv_submit).setOnClickListener {
            val value = dialog.findViewById<EditText>(R.id.edit_value).text.toString()
            if (value.isBlank()) {
                activity.showToast("请输入提现金额")
                return@setOnClickListener
            } else if (value.toDoubleOrNull() ?: 0.0 == 0.0) {
                activity.showToast("金额必须大于0")
                return@setOnClickListener
            }
            // The validated amount is passed as the original string, not the parsed number, and
            // the dialog closes only after the callback returns.
            callback(value)
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * The share button passes the article to WxUtils.shareToTrain and then dismisses. Cancel just
     * dismisses.
     */
    fun showShareTrain(activity: BaseActivity, data: ArticleEntity) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_share_train)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog._setGravity(Gravity.BOTTOM)
        dialog.findViewById<View>(R.id.tv_shareWx).setOnClickListener {
            WxUtils.shareToTrain(activity, data)
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * The call button hands a fixed number to _Intents.dialPhone and then dismisses. Cancel just
     * dismisses.
     */
    fun showCallPhone(activity: BaseActivity) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_call_phone)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog._setGravity(Gravity.BOTTOM)
        dialog.findViewById<View>(R.id.tv_call).setOnClickListener {
            _Intents.dialPhone(activity, "4000000000")
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * The picker opens on today's date from a fresh Calendar. Optional bounds are strings in
     * yyyy-MM-dd form, turned into epoch millis through _Dates.toDate. The chosen day comes back
     * in the same pattern. DatePicker months are zero-based, so month index 0 and day 5 become
     * "-01-05" after the +1 and the two-digit padding.
     */
    fun selectDate(activity: Activity, minDate: String? = null, maxDate: String? = null, select: (String) -> Unit) {
        val calendar = Calendar.getInstance() //获得当前时间
        val dialog = DatePickerDialog(
            activity, android.app.AlertDialog.THEME_HOLO_LIGHT,
            DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                select.invoke("$year-${String.format("%02d", month + 1)}-${String.format("%02d", dayOfMonth)}")
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        // Each bound is applied only when given. With both null, the picker is unbounded.
        if (minDate != null) {
            dialog.getDatePicker().minDate = _Dates.toDate(minDate, "yyyy-MM-dd").time
        }

        if (maxDate != null) {
            dialog.getDatePicker().maxDate = _Dates.toDate(maxDate, "yyyy-MM-dd").time
        }

        // Styling runs before show(), while the picker's child views are already built by the
        // dialog constructor.
        setDatePickerDividerColor(dialog.datePicker)
        dialog.show()
    }

    /**
     * Relies on the spinner-mode view tree: the picker's first child is a LinearLayout whose first
     * child holds one NumberPicker per field. Any other structure throws a ClassCastException or
     * NullPointerException. The catch below absorbs it and leaves the default dividers.
     */
    private fun setDatePickerDividerColor(datePicker: DatePicker) {
        try {
            // The spinner row holding the NumberPickers of the date picker
            val spinners = ((datePicker.getChildAt(0) as LinearLayout).getChildAt(0) as LinearLayout)
            for (i in 0 until spinners.childCount) {
                val picker = spinners.getChildAt(i) as NumberPicker
                // From API 29, NumberPicker has a public selectionDividerHeight setter, so only
                // the drawable needs the reflective set. Older levels set both private fields by
                // name through _Classes.trySet.
                if (Build.VERSION.SDK_INT >= 29) {
                    // Height is in pixels, so this is a one-pixel line whatever the screen
                    // density.
                    picker.selectionDividerHeight = 1
                    _Classes.trySet(picker, "mSelectionDivider", ColorDrawable(Color.parseColor("#CCCCCC")))
                } else {
                    _Classes.trySet(picker, "mSelectionDivider", ColorDrawable(Color.parseColor("#CCCCCC")))
                    _Classes.trySet(picker, "mSelectionDividerHeight", 1)
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Bottom sheet for picking at most one goods item. The initial choice is the first entry whose
     * goodsCodeSale equals the given code, or null if none matches or the code is null. Submit
     * reports the current choice, which may be null.
     */
    fun showSelectGoods(activity: BaseActivity,goodsCodeSale: String?,
                        list: List<MemberGoodsEntity>, callback: (MemberGoodsEntity?) -> Unit) {
        val dialog = BaseDialog(activity)
        dialog.setContentView(R.layout.dialog_select_goods)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        dialog._setGravity(Gravity.BOTTOM)
        var current: MemberGoodsEntity? = list.firstOrNull { it.goodsCodeSale == goodsCodeSale }

        dialog.findViewById<RecyclerView>(R.id.recyclerView).adapter =
            object : _BaseRecyclerAdapter<MemberGoodsEntity>(R.layout.item_list_member_goods_select, list) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, item: MemberGoodsEntity) {
                    val ivImage = holder.getView<ImageView>(R.id.iv_image)
                    // The image URL goes through refererUrl before Glide loads it.
                    val builder: RequestBuilder<Drawable> = Glide.with(ivImage).load(refererUrl(item.goodsImg))
                    // Rounded corners of 8dp, with a center crop when the view crops
                    val options = if (ivImage.scaleType == ImageView.ScaleType.CENTER_CROP) {
                        RequestOptions.bitmapTransform(
                            MultiTransformation<Bitmap>(CenterCrop(), RoundedCorners(ivImage.context.dip(8)))
                        )
                    } else {
                        RequestOptions.bitmapTransform(RoundedCorners(ivImage.context.dip(8)))
                    }
                    // The same rounded gray drawable covers the loading, error and null-URL
                    // states, so rows never show an empty square.
                    options.error(R.drawable.round_gray_8_bg).placeholder(R.drawable.round_gray_8_bg)
                        .fallback(R.drawable.round_gray_8_bg)
                    builder.apply(options).into(ivImage)
                    holder.getView<TextView>(R.id.tv_name).text = item.goodsName

                    val ivSelect = holder.getView<ImageView>(R.id.iv_select)
                    // The check mark compares sale codes rather than object identity. An item
                    // equal by code to the initial choice shows as selected even when it is a
                    // different instance.
                    ivSelect.isSelected = item.goodsCodeSale == current?.goodsCodeSale
                    holder.rootView.setOnClickListener {
                        // Tapping the selected row clears the choice and tapping another row
                        // replaces it, which is equals-based. notifyDataSetChanged then rebinds
                        // every row, so the previous row's check mark is cleared too.
                        if (current == item) {
                            current = null
                        } else {
                            current = item
                        }
                        notifyDataSetChanged()
                    }
                }
            }
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        // Only submit delivers the choice. Closing with the close button discards any change
        // without calling back.
        dialog.findViewById<View>(R.id.tv_submit).setOnClickListener {
            callback.invoke(current)
            dialog.dismiss()
        }
        dialog.show()
    }

}
