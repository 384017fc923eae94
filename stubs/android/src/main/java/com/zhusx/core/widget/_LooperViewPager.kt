// Stand-in for the unserved com.zhusx core library: the banner ViewPager (the app uses only ViewPager members).
package com.zhusx.core.widget

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

class _LooperViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs)
