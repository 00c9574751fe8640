package com.dravezo.tahadiy.Encapsulation.User

import java.io.Serializable

/** A player: token is "true" for a man, image the avatar index as text. */
data class UserThisApp(
    var token: String = "",
    var uid: String = "",
    var image: String = "0",
    var name: String = "",
    var userName: String = "",
    var countryPath: String = ""
) : Serializable
