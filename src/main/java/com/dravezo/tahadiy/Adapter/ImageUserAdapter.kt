/*
 * Grid of avatar choices with no backing list: each position loads the avatar with that index and
 * reports the index on tap.
 */
package com.dravezo.tahadiy.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.tahadiy.Activity.SplashScreen
import com.dravezo.tahadiy.R

/**
 * Every avatar, indexes 0..72; a tap passes the index to onClick.
 */
class ImageUserAdapter(
    private val context: Context,
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<ImageUserAdapter.ImageHolder>() {

    /**
     * Fixes the item count, so positions run from 0 to 72 and are used directly as avatar indexes.
     */
    private val COUNT_IMAGE_USER = 73

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageUser: ImageView = view.findViewById(R.id.image_user_avatar)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder =
        ImageHolder(LayoutInflater.from(context).inflate(R.layout.row_image_user, parent, false))

    override fun getItemCount(): Int = COUNT_IMAGE_USER

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        SplashScreen.changeImageChallenge(context, holder.imageUser, position)
        // Set again on each bind, so a recycled holder reports its new position.
        holder.itemView.setOnClickListener { onClick(position) }
    }
}
