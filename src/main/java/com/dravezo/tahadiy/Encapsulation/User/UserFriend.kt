package com.dravezo.tahadiy.Encapsulation.User

import java.io.Serializable

/** An entry of userFriends/{uid}/hisFriends: d is the last message time in millis. */
data class UserFriend(
    var uid: String = "",
    var userThisApp: UserThisApp? = null,
    var lastMessage: String = "",
    var d: Long? = null,
    var countNewMessage: Int = 0
) : Serializable
