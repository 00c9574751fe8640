/*
 * Builds the offline screen as three pages in an RtlViewPager, with tabs shown in the host's
 * TabLayout. Each page fragment is paired with a title string in FragmentsViewPager and handed to
 * PagerAdapter together with the child fragment manager. The share card opens the share dialog,
 * and page selections go to QuestionOfflineFragmentPageListener, which toggles the cards around
 * the pager. The list is created in onCreateView and filled in onViewCreated, so it depends on
 * that call order.
 */
package com.dravezo.tahadiy.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.dravezo.tahadiy.Activity.MainActivity
import com.dravezo.tahadiy.Adapter.PagerAdapter
import com.dravezo.tahadiy.DialogsFragment.DialogShowShareAppWithFriend
import com.dravezo.tahadiy.Encapsulation.FragmentsViewPager
import com.dravezo.tahadiy.R
import com.dravezo.tahadiy.ViewPagerFragmentOffline.ChallengeMustPlayerFragment
import com.dravezo.tahadiy.ViewPagerFragmentOffline.ChallengeOnePlayerFragment
import com.dravezo.tahadiy.ViewPagerFragmentOffline.LevelFragment
import com.duolingo.open.rtlviewpager.RtlViewPager
import com.google.android.material.tabs.TabLayout

class QuestionOfflineFragment : Fragment() {
	/**
	 * Set to a new empty list in onCreateView, so a recreated view never sees pages left over from
	 * an earlier view.
	 */
	private var arrayFragment: ArrayList<FragmentsViewPager>? = null
	
	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
	): View? {
		arrayFragment = ArrayList()
		return inflater.inflate(R.layout.fragment_question_offline, container, false)
	}
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		
		requireView().findViewById<CardView>(R.id.card_share_app).setOnClickListener {
			DialogShowShareAppWithFriend.getDialog(true).show(fragmentManager!!, null)
		}
		
		// Insertion order fixes page positions: 0 is the one-player challenge, 1 the must
		// challenge and 2 the level page, and the page listener's position checks rely on this.
		arrayFragment!!.add(FragmentsViewPager(ChallengeOnePlayerFragment.getInstance(), getString(R.string.challenge_level)))
		arrayFragment!!.add(FragmentsViewPager(ChallengeMustPlayerFragment.getInstance(), getString(R.string.challenge_must)))
		
		arrayFragment!!.add(FragmentsViewPager(LevelFragment(), getString(R.string.challenge)))
		
		(context as MainActivity).findViewById<TabLayout>(R.id.tab_layout)
			.setupWithViewPager(requireView().findViewById(R.id.view_pager_offline))
		// The tab layout lookup above casts the context, so the host must be MainActivity or the
		// cast throws. The child fragment manager owns the nested pages.
		requireView().findViewById<RtlViewPager>(R.id.view_pager_offline).adapter = PagerAdapter(arrayFragment!!, childFragmentManager)
		// Adding a listener does not report the page already shown, so the card layout for page 0
		// comes from the layout file alone.
		requireView().findViewById<RtlViewPager>(R.id.view_pager_offline).addOnPageChangeListener(
			QuestionOfflineFragmentPageListener(this)
		)
	}
	
	companion object {
		/**
		 * Takes no arguments, so every instance starts with the same three pages.
		 */
		fun getInstance(): QuestionOfflineFragment {
			return QuestionOfflineFragment()
		}
	}
}
