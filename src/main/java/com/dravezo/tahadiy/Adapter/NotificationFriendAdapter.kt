/*
 * Shows pending friend requests as rows of avatar, name and two buttons. setArrayUser replaces the
 * whole list and redraws it. A tap on either button sends the tapped view's id and that row's user
 * to one listener, which tells accept from delete by the id.
 */
package com.dravezo.tahadiy.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.tahadiy.Activity.SplashScreen
import com.dravezo.tahadiy.Encapsulation.User.UserThisApp
import com.dravezo.tahadiy.MyInterface.OnRequestFriendClickListener
import com.dravezo.tahadiy.R

/**
 * Friend requests; btn_iam_friend and btn_delete report their id and the row's user.
 */
class NotificationFriendAdapter(
    private val context: Context,
    private val onRequestFriendClickListener: OnRequestFriendClickListener
) : RecyclerView.Adapter<NotificationFriendAdapter.RequestHolder>() {

    /**
     * Starts empty, so getItemCount is 0 until setArrayUser is called.
     */
    private var arrayUser = ArrayList<UserThisApp>()

    class RequestHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageUser: ImageView = view.findViewById(R.id.image_user_request)
        val textName: TextView = view.findViewById(R.id.text_name_user_request)
        val btnIamFriend: Button = view.findViewById(R.id.btn_iam_friend)
        val btnDelete: Button = view.findViewById(R.id.btn_delete)
    }

    fun setArrayUser(arrayUser: ArrayList<UserThisApp>) {
        this.arrayUser = arrayUser
        // A full refresh, since the new list may differ from the old one in any way.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RequestHolder =
        RequestHolder(LayoutInflater.from(context).inflate(R.layout.row_request_friend, parent, false))

    override fun getItemCount(): Int = arrayUser.size

    override fun onBindViewHolder(holder: RequestHolder, position: Int) {
        val user = arrayUser[position]
        // image must hold the avatar index as decimal text, because it is turned into an Int here.
        SplashScreen.changeImageChallenge(context, holder.imageUser, user.image.toInt())
        holder.textName.text = user.name
        // One listener serves both buttons and reads it.id at click time, so the id passed on is
        // R.id.btn_iam_friend or R.id.btn_delete.
        val onClick = View.OnClickListener { onRequestFriendClickListener.onClick(it.id, user) }
        holder.btnIamFriend.setOnClickListener(onClick)
        holder.btnDelete.setOnClickListener(onClick)
    }
}
