/*
 * A Groupie list row that shows a native ad. Each bind finds the lay_ads CardView, gets an ad
 * object from MyAds.getAds for the activity, and has it add its native ad into that card.
 */
package com.dravezo.tahadiy.RecyclerViewItems

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.dravezo.anasmugally.MyAds
import com.dravezo.tahadiy.R
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

class ItemAds(private val activity: Activity) : Item() {
    override fun getLayout(): Int {
        return R.layout.view_template_small_ads
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        val lay = viewHolder.itemView.findViewById<CardView>(R.id.lay_ads)
        // The activity given to the constructor must be an AppCompatActivity, or this cast throws
        // ClassCastException.
        val ad = MyAds.getAds(activity as AppCompatActivity)
        ad.addNativeAdToView(lay)
        lay.tag = ""
    }

}
