/*
 * Shows each offline player as an avatar and a name, reading straight from the public arrayPlayer
 * list that callers fill. The adapter never changes that list or notifies itself, so whoever adds
 * a player must call a notify method before the row appears.
 */
package com.dravezo.tahadiy.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.tahadiy.Activity.SplashScreen
import com.dravezo.tahadiy.Encapsulation.PlayerOffline
import com.dravezo.tahadiy.R

/**
 * The players of an offline challenge; callers add to arrayPlayer and notify themselves.
 */
class ChallengePlayerAdapter(
    private val context: Context,
    private val fragmentManager: FragmentManager
) : RecyclerView.Adapter<ChallengePlayerAdapter.PlayerHolder>() {

    /**
     * getItemCount reads this size on every call, so the list must not change without a matching
     * notify.
     */
    val arrayPlayer = ArrayList<PlayerOffline>()

    class PlayerHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imagePlayer: ImageView = view.findViewById(R.id.image_player)
        val textName: TextView = view.findViewById(R.id.text_name_player)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlayerHolder =
        PlayerHolder(LayoutInflater.from(context).inflate(R.layout.row_player, parent, false))

    override fun getItemCount(): Int = arrayPlayer.size

    override fun onBindViewHolder(holder: PlayerHolder, position: Int) {
        val player = arrayPlayer[position]
        // imageUser is the avatar index that SplashScreen.changeImageChallenge loads into the
        // row's image.
        SplashScreen.changeImageChallenge(context, holder.imagePlayer, player.imageUser)
        holder.textName.text = player.nameUser
    }
}
