/*
 * Click callback that passes the tapped friend; UserFriendsFragment opens a chat with them.
 */
package com.dravezo.tahadiy.MyInterface

import com.dravezo.tahadiy.Encapsulation.User.UserThisApp

interface OnItemFriendClickListener {
    fun onClick(user: UserThisApp)
}
