package com.dravezo.tahadiy.Encapsulation

import java.io.Serializable

/** A player of the offline game; helpSwap and helpHalf hold the visibility of the two helps. */
data class PlayerOffline(
    var imageUser: Int = 0,
    var nameUser: String? = "",
    var degForLevel: Int = 0,
    var helpSwap: Int = 0,
    var arrayAnswer: ArrayList<String> = ArrayList(),
    var helpHalf: Int = 0
) : Serializable {
    companion object {
        /** The questions asked in the current round, in order. */
        var arrayQuestion: ArrayList<QuestionAndAnswer>? = null
    }
}
