/*
 * A Groupie chat row in view_message_chat_noti that shows the message's t followed by a fixed
 * Arabic line on a new line. Tapping its card opens a DialogPlusDegree. It implements
 * FriendThisApp, so it can sit in the same list as the other message rows.
 */
package com.dravezo.tahadiy.RecyclerViewItems

import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentManager

import com.dravezo.tahadiy.DialogsFragment.DialogPlusDegree
import com.dravezo.tahadiy.Encapsulation.Message.TextMessage
import com.dravezo.tahadiy.R
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

class ItemNotifiMessage(
    private val message: TextMessage,
    private val asSender: Boolean,
    private val fragmentManager: FragmentManager
) : Item(), FriendThisApp {
    override fun getMessage(): TextMessage {
        return message
    }

    override fun getAsSender(): Boolean {
        return asSender
    }

    override fun getLayout(): Int {
        return R.layout.view_message_chat_noti
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.containerView.findViewById<TextView>(R.id.text_show_message).text =
            getMessage().t +"\nاضغط لزيادة رصيدك"
        // A new dialog is built on each tap and shown through the constructor's fragmentManager
        // with a null tag.
        viewHolder.containerView.findViewById<CardView>(R.id.card_notifi).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                DialogPlusDegree.getDialog("شاهد اعلان لزيادة رصيدك").show(fragmentManager,null)
            }
        })
    }
}
