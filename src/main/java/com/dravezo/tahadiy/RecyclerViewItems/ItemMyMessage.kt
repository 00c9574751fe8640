/*
 * A Groupie chat row in view_message_chat_me that exposes its TextMessage and asSender through
 * FriendThisApp. Each bind picks a status icon from the message's m value, then fills the text and
 * the time the same way ItemFriendMessage does. asSender is stored but does not change this
 * layout.
 */
package com.dravezo.tahadiy.RecyclerViewItems

import android.content.Context
import android.text.format.DateFormat
import android.widget.ImageView
import android.widget.TextView

import com.dravezo.tahadiy.Activity.SplashScreen
import com.dravezo.tahadiy.Encapsulation.Message.TextMessage
import com.dravezo.tahadiy.R
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

class ItemMyMessage(
    private val context: Context,
    private val message: TextMessage,
    private val asSender: Boolean
) : Item(), FriendThisApp {
    override fun getMessage(): TextMessage {
        return message
    }

    override fun getAsSender(): Boolean {
        return asSender
    }

    override fun getLayout(): Int {
        return R.layout.view_message_chat_me
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        // The m values 0, 1 and 2 each map to their own icon, and every other value, including
        // negatives, shows ic_message_is_reading.
        when(getMessage().m){
            0->viewHolder.containerView.findViewById<ImageView>(R.id.image_message_sending).setImageResource(R.drawable.ic_message_is_wait_sending2)
            1->viewHolder.containerView.findViewById<ImageView>(R.id.image_message_sending).setImageResource(R.drawable.ic_message_is_sneding)
            2->viewHolder.containerView.findViewById<ImageView>(R.id.image_message_sending).setImageResource(R.drawable.ic_message_is_download)
            else->viewHolder.containerView.findViewById<ImageView>(R.id.image_message_sending).setImageResource(R.drawable.ic_message_is_reading)
        }
        // Messages that are not text get the same Arabic notice and SplashScreen.URI_FOR_MY_APP as
        // in ItemFriendMessage.
        if (getMessage().p == SplashScreen.MESSAGE_TYPE_TEXT)
            viewHolder.containerView.findViewById<TextView>(R.id.text_show_message).text =
                getMessage().t
        else
            viewHolder.containerView.findViewById<TextView>(R.id.text_show_message).text =
                "الرجاء قم بتحديث التطبيق لرؤية هذه الرسالة\n${SplashScreen.URI_FOR_MY_APP}"
        // Uses the same 12-hour "hh:mm a" format as the friend rows.
        viewHolder.containerView.findViewById<TextView>(R.id.text_show_date).text =
            DateFormat.format("hh:mm a", getMessage().d)
    }
}
