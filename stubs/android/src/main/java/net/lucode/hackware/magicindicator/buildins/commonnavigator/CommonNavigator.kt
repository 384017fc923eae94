// Stand-in for the unserved MagicIndicator library: a row of titles with an indicator drawn over it.
package net.lucode.hackware.magicindicator.buildins.commonnavigator

import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class CommonNavigator(context: Context) : FrameLayout(context) {
    /** While titles scroll, the selected one is kept at this fraction of the width from the left. */
    var scrollPivotX = 0.5f

    /** true: titles share the width equally; false: titles keep their own width and scroll sideways. */
    var adjustMode = false
    /**
     * Read only when build runs, which the MagicIndicator navigator setter triggers. In this stub,
     * assigning another adapter after that leaves the shown titles and indicator as they were. In
     * the library, setting an adapter on an attached CommonNavigator rebuilds them.
     */
    lateinit var adapter: CommonNavigatorAdapter
    private val titles = ArrayList<View>()
    private var indicator: IPagerIndicator? = null

    internal fun build() {
        removeAllViews()
        titles.clear()
        val row = LinearLayout(context)
        for (i in 0 until adapter.getCount()) {
            val title = adapter.getTitleView(context, i) as View
            titles += title
            row.addView(title, LinearLayout.LayoutParams(if (adjustMode) 0 else WRAP_CONTENT, MATCH_PARENT, if (adjustMode) 1f else 0f))
        }
        indicator = adapter.getIndicator(context)
        val box = FrameLayout(context)
        box.addView(row, MATCH_PARENT, MATCH_PARENT)
        box.addView(indicator as View, MATCH_PARENT, MATCH_PARENT)
        if (adjustMode) addView(box, MATCH_PARENT, MATCH_PARENT)
        else addView(HorizontalScrollView(context).apply {
            isHorizontalScrollBarEnabled = false
            isFillViewport = true
            addView(box, WRAP_CONTENT, MATCH_PARENT)
        }, MATCH_PARENT, MATCH_PARENT)
    }

    internal fun onPageScrolled(position: Int, offset: Float) {
        indicator?.onPageScrolled(titles, position, offset)
        val scroller = getChildAt(0) as? HorizontalScrollView ?: return
        val a = titles.getOrNull(position) ?: return
        val b = titles.getOrNull(position + 1) ?: a
        val center = (a.left + a.right) / 2f + ((b.left + b.right) / 2f - (a.left + a.right) / 2f) * offset
        scroller.scrollTo((center - scroller.width * scrollPivotX).toInt(), 0)
    }

    internal fun onPageSelected(position: Int) = titles.forEachIndexed { i, title ->
        if (i == position) (title as IPagerTitleView).onSelected() else (title as IPagerTitleView).onDeselected()
    }
}
