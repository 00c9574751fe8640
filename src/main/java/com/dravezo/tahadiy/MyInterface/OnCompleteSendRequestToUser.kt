/*
 * Callback that reports whether sending a request to a user succeeded.
 */
package com.dravezo.tahadiy.MyInterface

interface OnCompleteSendRequestToUser {
    fun onCompleteListener(isSuccessful: Boolean)
}
