package com.belravex.store.widget

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs
import kotlin.math.min

/**
 * Shrinks the pages beside the current one and slides them under its edges, so the current page
 * covers part of its neighbours.
 */
class CoverModeTransformer(private val viewPager: ViewPager) : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val offset = min(abs(position), 1f)
        val scale = 1 - offset * 0.15f
        page.scaleX = scale
        page.scaleY = scale
        // Pulls a neighbour in by the width it lost and by the pager's page margin.
        page.translationX = -position * (page.width * (1 - scale) / 2 + viewPager.pageMargin)
        page.translationZ = -offset
    }
}
