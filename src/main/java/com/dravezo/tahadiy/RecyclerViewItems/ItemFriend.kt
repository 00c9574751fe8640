/*
 * Renders one entry of a friends list with Groupie. Each bind fills a reused row from userFriend
 * with the friend's name, last message, a time label, an avatar and an unread badge. Taps on the
 * row go to the hosting fragment. The fragment must implement OnItemFriendClickListener, and
 * userFriend.userThisApp must be non-null when the row is bound or tapped.
 */
package com.dravezo.tahadiy.RecyclerViewItems

import android.text.format.DateFormat
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.dravezo.tahadiy.Activity.SplashScreen
import com.dravezo.tahadiy.Encapsulation.User.UserFriend
import com.dravezo.tahadiy.MyInterface.OnItemFriendClickListener
import com.dravezo.tahadiy.R
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

class ItemFriend(
    private val fragment: Fragment,
    var userFriend: UserFriend = UserFriend()
) : Item() {
    override fun getLayout(): Int {
        return R.layout.view_user_friend
    }

    /**
     * Every view property is set in both branches because RecyclerView recycles rows, so a value
     * left untouched would show the previous item's data.
     */
    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        val user = userFriend.userThisApp
        viewHolder.containerView.findViewById<LinearLayout>(R.id.parent_user_friend)
            .setOnClickListener(object : View.OnClickListener {
                // The fragment is cast only at click time, so a host that lacks
                // OnItemFriendClickListener fails only when a row is tapped.
                override fun onClick(v: View?) {
                    (fragment as OnItemFriendClickListener).onClick(user!!)
                }
            })
        // When d is null, the time label is cleared, so a reused row does not keep another
        // friend's time.
        viewHolder.containerView.findViewById<TextView>(R.id.text_show_time_friends).text =
            if (userFriend.d != null) DateFormat.format("hh:mm a", userFriend.d!!) else ""
        viewHolder.containerView.findViewById<TextView>(R.id.text_name_user_friends).text =
            user!!.name
        viewHolder.containerView.findViewById<TextView>(R.id.text_last_message_friends).text =
            userFriend.lastMessage

        // A non-empty image string is parsed with toInt and passed to
        // SplashScreen.changeImageChallenge, while an empty one falls back to the ic_user
        // drawable.
        if (userFriend.userThisApp!!.image.isNotEmpty())
            SplashScreen.changeImageChallenge(
                fragment.context!!,
                viewHolder.containerView.findViewById(R.id.image_user_friends),
                userFriend.userThisApp!!.image.toInt()
            )
        else
            viewHolder.containerView.findViewById<ImageView>(R.id.image_user_friends)
                .setImageResource(R.drawable.ic_user)

        // A count of 0 hides the badge, and any other value, for example 3, shows it with the text
        // "3".
        if (userFriend.countNewMessage == 0) {
            viewHolder.containerView.findViewById<TextView>(R.id.text_count_new_message).visibility =
                View.GONE
        } else {
            viewHolder.containerView.findViewById<TextView>(R.id.text_count_new_message).visibility =
                View.VISIBLE
            viewHolder.containerView.findViewById<TextView>(R.id.text_count_new_message).text =
                userFriend.countNewMessage.toString()
        }
    }
}
