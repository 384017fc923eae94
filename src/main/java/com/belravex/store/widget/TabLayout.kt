/*
 * Turns a MagicIndicator into a white tab strip bound to a ViewPager. setupWithViewPager builds a
 * CommonNavigator whose adapter reads the page count and titles straight from the pager's adapter.
 * It styles selected and unselected titles and draws a short rounded line under the current tab.
 * ViewPagerHelper.bind then keeps the strip in step with swipes and page changes. The pager must
 * already have its adapter when the method is called, or the !! reads throw.
 */
package com.belravex.store.widget

import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.viewpager.widget.ViewPager

import com.belravex.store.R

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class TabLayout : MagicIndicator {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    fun setupWithViewPager(viewPager: ViewPager) {
        setBackgroundColor(resources.getColor(R.color.white))
        val commonNav = CommonNavigator(context).apply {
            scrollPivotX = 0.65f
            // With fewer than five pages the titles share the width evenly, so four tabs each take
            // a quarter; with five or more the strip scrolls instead.
            adjustMode = viewPager.adapter!!.count < 5
            adapter = object : CommonNavigatorAdapter() {
                override fun getCount(): Int {
                    return viewPager.adapter!!.count
                }

                override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                    return SimplePagerTitleView(context).apply {
                        text = viewPager.adapter!!.getPageTitle(index)
                        normalColor = this@TabLayout.resources.getColor( R.color.font_gray )
                        selectedColor = this@TabLayout.resources.getColor( R.color.font_black )
                        // Tapping a title moves the pager, and the binding below then moves the
                        // indicator to follow it.
                        setOnClickListener { viewPager.currentItem =index }
                    }
                }

                override fun getIndicator(context: Context): IPagerIndicator {
                    return LinePagerIndicator(context).apply {
                        // MODE_EXACTLY draws the line at lineWidth, here 10dp, instead of matching
                        // the title width; the 3dp height and 3dp radius make it a rounded bar.
                        mode = LinePagerIndicator.MODE_EXACTLY
                        lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                        lineWidth = UIUtil.dip2px(context, 10.0).toFloat()
                        roundRadius = UIUtil.dip2px(context, 3.0).toFloat()
                        // The two ends of the line move on different curves during a swipe, so its
                        // length changes as it travels between tabs.
                        startInterpolator = AccelerateInterpolator()
                        endInterpolator = DecelerateInterpolator(2.0f)
                        setColors(this@TabLayout.resources.getColor(R.color.theme ))
                    }
                }
            }

        }
        // The navigator is assigned before binding, so the scroll callbacks that bind sets up have
        // a navigator to forward to.
        navigator = commonNav
        ViewPagerHelper.bind(this, viewPager)
    }
}
