package com.dravezo.tahadiy.Encapsulation

import java.io.Serializable

/** One question and its four answers; a4 is always the right one. */
data class Question(
    var q: String = "",
    var a1: String = "",
    var a2: String = "",
    var a3: String = "",
    var a4: String = ""
) : Serializable
