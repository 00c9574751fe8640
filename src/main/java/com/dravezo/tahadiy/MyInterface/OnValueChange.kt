package com.dravezo.tahadiy.MyInterface

import com.dravezo.tahadiy.Encapsulation.User.UserThisApp

/**
 * Callback that receives a user together with a time string.
 */
interface OnValueChange {
    fun onReceivedData(userThisApp: UserThisApp, time: String)
}
