package com.dravezo.tahadiy.Fragments

import android.view.animation.AnimationUtils

import androidx.viewpager.widget.ViewPager

import com.dravezo.tahadiy.R

class QuestionOfflineFragmentPageListener(val fragment: QuestionOfflineFragment) : ViewPager.OnPageChangeListener {
	override fun onPageScrollStateChanged(state: Int) {
	
	}
	
	override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
	
	}
	
	override fun onPageSelected(position: Int) {
		// Fresh animation instances are loaded on every selection. context!! throws if the
		// fragment is no longer attached.
		val animBottomToTop = AnimationUtils.loadAnimation(fragment.context!!, R.anim.anim_bottom_to_top)
		val animTopToBottom = AnimationUtils.loadAnimation(fragment.context!!, R.anim.anim_top_to_bottom)
		// The card updates run here on the UI thread, so each visibility check sees the changes of
		// the selections before it.
		QuestionOfflineFragmentPageSelectedRunnable(
				this,
				position,
				animBottomToTop,
				animTopToBottom
			).run()
	}
}
