package com.dravezo.tahadiy.Encapsulation.User

import java.io.Serializable

/** A friend request in userFriends/{uid}/canFriends, sent by userThisApp at date (millis). */
data class UserRequestFriend(
    var uid: String = "",
    var userThisApp: UserThisApp = UserThisApp(),
    var newNotification: Boolean = true,
    var date: Long = 0L
) : Serializable
