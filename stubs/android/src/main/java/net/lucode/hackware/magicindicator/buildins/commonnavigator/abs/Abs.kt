// Stand-in for the unserved MagicIndicator library: the navigator's adapter and part interfaces.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

import android.content.Context
import android.view.View

/** Supplies the titles (Views implementing IPagerTitleView) and the indicator (a View implementing IPagerIndicator). */
abstract class CommonNavigatorAdapter {
    abstract fun getCount(): Int
    abstract fun getTitleView(context: Context, index: Int): IPagerTitleView
    abstract fun getIndicator(context: Context): IPagerIndicator
}

interface IPagerTitleView {
    fun onSelected()
    fun onDeselected()
}

interface IPagerIndicator {
    /** titles are laid out in the indicator's coordinates; position/offset as in ViewPager.onPageScrolled. */
    fun onPageScrolled(titles: List<View>, position: Int, offset: Float)
}
