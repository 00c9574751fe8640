/*
 * Applies the card changes for one selected pager page, holding the listener only to reach its
 * fragment's view and activity. Each change goes through the activity's runOnUiThread, pairing
 * bottom-to-top with showing and top-to-bottom with hiding. The fragment must be attached with a
 * view, or the activity and view lookups throw.
 */
package com.dravezo.tahadiy.Fragments

import android.view.View
import android.view.animation.Animation

import androidx.cardview.widget.CardView

import com.dravezo.tahadiy.R

// Shows the add-player card only on the second page and hides the play/share cards on the last page.
class QuestionOfflineFragmentPageSelectedRunnable(
	private val pageListener: QuestionOfflineFragmentPageListener,
	private val position: Int,
	private val animBottomToTop: Animation,
	private val animTopToBottom: Animation
) : Runnable {
	override fun run() {
		// For example, position 1 shows the add-player card, while 0 or 2 hide it and replay the
		// hide animation even if it is already gone.
		if (position == 1) {
			pageListener.fragment.activity!!.runOnUiThread {
				pageListener.fragment.requireView().findViewById<CardView>(R.id.card_add_player).run {
					visibility = View.VISIBLE
					startAnimation(animBottomToTop)
				}
			}
		} else {
			pageListener.fragment.activity!!.runOnUiThread {
				pageListener.fragment.requireView().findViewById<CardView>(R.id.card_add_player).run {
					startAnimation(animTopToBottom)
					visibility = View.GONE
				}
				
			}
		}
		
		// Moving from 0 to 1 leaves both cards untouched, because they are already visible and the
		// checks below skip them.
		if (position < 2) {
			// When called on the UI thread, runOnUiThread runs at once, so this check sees earlier
			// changes.
			if (pageListener.fragment.requireView().findViewById<CardView>(R.id.card_play_offline).visibility != View.VISIBLE) {
				pageListener.fragment.activity!!.runOnUiThread {
					pageListener.fragment.requireView().findViewById<CardView>(R.id.card_play_offline).run {
						visibility = View.VISIBLE
						startAnimation(animBottomToTop)
					}
				}
			}
			
			if (pageListener.fragment.requireView().findViewById<CardView>(R.id.card_share_app).visibility != View.VISIBLE) {
				pageListener.fragment.activity!!.runOnUiThread {
					pageListener.fragment.requireView().findViewById<CardView>(R.id.card_share_app).run {
						visibility = View.VISIBLE
						startAnimation(animBottomToTop)
					}
				}
			}
			
		} else {
			// This branch has no visibility check, so every selection of position 2 or higher
			// replays the hide animation.
			pageListener.fragment.activity!!.runOnUiThread {
				pageListener.fragment.requireView().findViewById<CardView>(R.id.card_play_offline).run {
					startAnimation(animTopToBottom)
					visibility = View.GONE
				}
				pageListener.fragment.requireView().findViewById<CardView>(R.id.card_share_app).run {
					startAnimation(animTopToBottom)
					visibility = View.GONE
				}
			}
		}
	}
}
