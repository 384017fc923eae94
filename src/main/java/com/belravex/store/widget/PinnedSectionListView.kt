package com.belravex.store.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/**
 * A ListView whose adapter tells which view types are section titles; the titles scroll with the
 * list like any other row.
 */
class PinnedSectionListView(context: Context, attrs: AttributeSet?) : ListView(context, attrs) {
    interface PinnedSectionListAdapter {
        fun isItemViewTypePinned(viewType: Int): Boolean
    }
}
