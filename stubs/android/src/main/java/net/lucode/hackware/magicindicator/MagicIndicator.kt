// Stand-in for the unserved MagicIndicator library: the frame that hosts a tab navigator.
package net.lucode.hackware.magicindicator

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

open class MagicIndicator : FrameLayout {
    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

    /** Setting it shows the navigator, built from its adapter, as the only child. */
    var navigator: CommonNavigator? = null
        set(value) {
            field = value
            removeAllViews()
            value?.let {
                addView(it, MATCH_PARENT, MATCH_PARENT)
                it.build()
            }
        }
}
