/*
 * A common interface that lets chat rows expose their TextMessage and asSender flag.
 */
package com.dravezo.tahadiy.RecyclerViewItems

import com.dravezo.tahadiy.Encapsulation.Message.TextMessage

interface FriendThisApp {
    fun getMessage(): TextMessage
    fun getAsSender(): Boolean
}
