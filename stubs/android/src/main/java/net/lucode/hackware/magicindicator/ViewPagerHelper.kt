// Stand-in for the unserved MagicIndicator library: ties an indicator to a ViewPager.
package net.lucode.hackware.magicindicator

import androidx.viewpager.widget.ViewPager

object ViewPagerHelper {
    /** From now on the indicator's selected title, line and scroll follow the pager, starting at its current page. */
    fun bind(indicator: MagicIndicator, pager: ViewPager) {
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                indicator.navigator?.onPageScrolled(position, positionOffset)
            }

            override fun onPageSelected(position: Int) {
                indicator.navigator?.onPageSelected(position)
            }
        })
        indicator.navigator?.onPageSelected(pager.currentItem)
        indicator.navigator?.onPageScrolled(pager.currentItem, 0f)
    }
}
