// Stand-in for com.duolingo.open:rtl-viewpager (RtlViewPager): a plain ViewPager.
package com.duolingo.open.rtlviewpager

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

class RtlViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs)
