/*
 * A Groupie list row that holds a single button. Each bind attaches the caller's listener to
 * btn_show_other, so the caller decides what the button does.
 */
package com.dravezo.tahadiy.RecyclerViewItems

import android.view.View
import android.widget.Button

import com.dravezo.tahadiy.R
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

class ItemShowOther(private val onClickListener: View.OnClickListener) : Item() {
    override fun getLayout(): Int {
        return R.layout.view_show_other
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.containerView.findViewById<Button>(R.id.btn_show_other)
            .setOnClickListener(onClickListener)
    }
}
