// Stand-in for the unserved com.zhusx core library: plain view subclasses that layouts name.
package com.zhusx.core.widget.view

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

class _TextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs)
class _EditText(context: Context, attrs: AttributeSet?) : EditText(context, attrs)
class _ImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs)
class _LinearLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs)
class _FrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
class _RecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs)
class _ViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs)
