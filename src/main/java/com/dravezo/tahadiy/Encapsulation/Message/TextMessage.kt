package com.dravezo.tahadiy.Encapsulation.Message

import java.io.Serializable

/** A chat message: t text, d date (millis), p type, m state (0 waiting, 1 sent, 2 received, 3 read), SENDER the sender's uid. */
data class TextMessage(
    var t: String = "",
    var d: Long = 0L,
    var p: Int = 0,
    var m: Int = 0,
    var SENDER: String = ""
) : Serializable
