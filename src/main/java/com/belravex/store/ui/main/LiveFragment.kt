/*
 * Hosts two LiveActiveFragment pages in a ViewPager under two text tabs, with page 0 using type 0
 * and page 1 using type 1. Tab taps go through onClick, which restyles the tabs and moves the
 * pager. Swipes reach onPageSelected, which also restyles the tabs, so both paths end in
 * selectTab.
 */
package com.belravex.store.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.belravex.store.R
import com.belravex.store.base.BaseFragment
import com.zhusx.core.widget.view._ViewPager
import org.jetbrains.anko.textColorResource

class LiveFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        // The fragment itself is the click listener, so both tab taps arrive in onClick.
        requireView().findViewById<TextView>(R.id.tv_1).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_2).setOnClickListener(this)

        // A FragmentPagerAdapter on childFragmentManager calls getItem only for pages that manager
        // does not already hold.
        requireView().findViewById<_ViewPager>(R.id.viewPager).adapter =
            object : FragmentPagerAdapter(childFragmentManager) {
                override fun getItem(position: Int): Fragment {
                    val f = LiveActiveFragment()
                    // The position becomes type, so page 1 shows the applied list with sharing.
                    f.type = position
                    return f
                }

                override fun getCount(): Int {
                    // Must stay 2 to match the two tab views and the two branches of selectTab.
                    return 2
                }
            }

        requireView().findViewById<_ViewPager>(R.id.viewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                selectTab(position)
            }

        })

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_1 -> {
                selectTab(0)
                // Setting currentItem to a different page also fires onPageSelected, which calls
                // selectTab again with the same index; the repeat only applies the same styling.
                requireView().findViewById<_ViewPager>(R.id.viewPager).currentItem = 0
            }
            R.id.tv_2 -> {
                selectTab(1)
                requireView().findViewById<_ViewPager>(R.id.viewPager).currentItem = 1
            }
        }
    }

    /**
     * Any index other than 0 highlights tv_2. The selected tab gets the black color and a bottom
     * underline drawable, and the other turns gray with its drawables cleared by passing 0.
     */
    private fun selectTab(index: Int) {
        if (index == 0) {
            requireView().findViewById<TextView>(R.id.tv_1).textColorResource = R.color.font_black
            requireView().findViewById<TextView>(R.id.tv_1)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.drawable.ic_tab_line_selected)
            requireView().findViewById<TextView>(R.id.tv_2).textColorResource = R.color.font_gray
            requireView().findViewById<TextView>(R.id.tv_2).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            requireView().findViewById<TextView>(R.id.tv_1).textColorResource = R.color.font_gray
            requireView().findViewById<TextView>(R.id.tv_1).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            requireView().findViewById<TextView>(R.id.tv_2).textColorResource = R.color.font_black
            requireView().findViewById<TextView>(R.id.tv_2)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.drawable.ic_tab_line_selected)
        }
    }
}
