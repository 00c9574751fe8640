/*
 * Binds one user into a Groupie list row built from the view_user layout. It fills in the profile
 * image, country flag, display name, user name and country name. When notIsRequest is true it also
 * shows an add-friend icon, and tapping that icon passes this row's userThisApp to
 * onItemFriendClickListener. Groupie calls bind for each position a row is shown at, so every call
 * sets the icon's listener and visibility again.
 */
package com.dravezo.tahadiy.RecyclerViewItems

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dravezo.tahadiy.Activity.SplashScreen
import com.dravezo.tahadiy.Encapsulation.User.UserThisApp
import com.dravezo.tahadiy.MyInterface.OnItemFriendClickListener
import com.dravezo.tahadiy.R
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

class ItemUser(
    private val context:Context,
    val userThisApp: UserThisApp=UserThisApp(),
    private val onItemFriendClickListener: OnItemFriendClickListener
    , var notIsRequest: Boolean
):Item() {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {

        val imageProfile=viewHolder.containerView.findViewById<ImageView>(R.id.image_user)
        // The image is stored as a string and turned into a number here, so a value that is not
        // numeric throws NumberFormatException while the row is bound.
        SplashScreen.changeImageChallenge(context,imageProfile,userThisApp.image.toInt())
        val imageCountry=viewHolder.containerView.findViewById<ImageView>(R.id.image_country_user)
        SplashScreen.changeImageCountry(context,imageCountry,userThisApp.countryPath)

        val textName=viewHolder.containerView.findViewById<TextView>(R.id.text_name_user)
        textName.text=userThisApp.name

        val textUserName=viewHolder.containerView.findViewById<TextView>(R.id.text_user_name_user)
        textUserName.text=userThisApp.userName

        val textCountryName=viewHolder.containerView.findViewById<TextView>(R.id.text_country_name_user)
        textCountryName.text= SplashScreen.getNameCountry(context,userThisApp.countryPath)

        // Row views are reused, so both branches must set the icon's listener and visibility.
        // Without the else branch, a reused row would keep the previous user's click handler and
        // visible icon.
        if(notIsRequest){
            val imageAddFriend=viewHolder.containerView.findViewById<ImageView>(R.id.image_add_friend)
            imageAddFriend.setOnClickListener {
                onItemFriendClickListener.onClick(userThisApp)
            }
            imageAddFriend.visibility=View.VISIBLE
        }else{
            val imageAddFriend=viewHolder.containerView.findViewById<ImageView>(R.id.image_add_friend)
            imageAddFriend.setOnClickListener(null)
            // INVISIBLE rather than GONE keeps the icon's space, so rows with and without the icon
            // line up the same way.
            imageAddFriend.visibility=View.INVISIBLE
        }

     }

    override fun getLayout(): Int {
        return R.layout.view_user
    }
}
