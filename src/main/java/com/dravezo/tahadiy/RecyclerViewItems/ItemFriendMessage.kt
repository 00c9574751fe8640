/*
 * A Groupie chat row in view_message_chat_friend that also exposes its TextMessage and asSender
 * flag through FriendThisApp. Each bind writes the text and the time, then switches the layout on
 * asSender. When asSender is true the avatar and name are hidden, otherwise the friend's name and
 * avatar are shown. nameFriend defaults to an empty string, so the name label stays blank unless a
 * name is passed.
 */
package com.dravezo.tahadiy.RecyclerViewItems

import android.content.Context
import android.text.format.DateFormat
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dravezo.tahadiy.Activity.SplashScreen
import com.dravezo.tahadiy.Encapsulation.Message.TextMessage
import com.dravezo.tahadiy.R
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

class ItemFriendMessage(
    private val context: Context,
    private val message: TextMessage,
    private val imageFriend: String,
    private val asSender: Boolean,
    val pathMessage: String?,
    val nameFriend: String = ""
) : Item(), FriendThisApp {
    override fun getMessage(): TextMessage {
        return message
    }

    override fun getAsSender(): Boolean {
        return asSender
    }

    override fun getLayout(): Int {
        return R.layout.view_message_chat_friend
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        // Only messages whose p equals SplashScreen.MESSAGE_TYPE_TEXT show their t, and any other
        // value shows a fixed Arabic notice followed by SplashScreen.URI_FOR_MY_APP.
        if (getMessage().p == SplashScreen.MESSAGE_TYPE_TEXT)
            viewHolder.containerView.findViewById<TextView>(R.id.text_show_message).text =
                getMessage().t
        else
            viewHolder.containerView.findViewById<TextView>(R.id.text_show_message).text =
                "الرجاء قم بتحديث التطبيق لرؤية هذه الرسالة\n${SplashScreen.URI_FOR_MY_APP}"
        // The pattern "hh:mm a" gives a 12-hour time with an AM/PM marker, for example 02:05 PM.
        viewHolder.containerView.findViewById<TextView>(R.id.text_show_date).text =
            DateFormat.format("hh:mm a", getMessage().d)

        if (getAsSender()) {
            viewHolder.containerView.findViewById<ImageView>(R.id.image_friend).visibility =
                View.GONE
            viewHolder.containerView.findViewById<TextView>(R.id.text_message_name).visibility =
                View.GONE
            // setPadding takes pixels, so this adds a 10 px top gap, and the other branch resets
            // it to 0 because rows are recycled.
            viewHolder.containerView.findViewById<ConstraintLayout>(R.id.lay1)
                .setPadding(0, 10, 0, 0)
        } else {
            viewHolder.containerView.findViewById<ConstraintLayout>(R.id.lay1)
                .setPadding(0, 0, 0, 0)
            viewHolder.containerView.findViewById<TextView>(R.id.text_message_name).visibility =
                View.VISIBLE
            viewHolder.containerView.findViewById<TextView>(R.id.text_message_name).text =
                nameFriend
            viewHolder.containerView.findViewById<ImageView>(R.id.image_friend).visibility =
                View.VISIBLE
            val image = viewHolder.containerView.findViewById<ImageView>(R.id.image_friend)

            // imageFriend is parsed with toInt here, so it must be an integer string whenever
            // getAsSender() is false.
            SplashScreen.changeImageChallenge(image.context, image, imageFriend.toInt())
        }
    }
}
