/*
 * Callback fired when a wait ends; it receives a nullable Int named from.
 */
package com.dravezo.tahadiy.MyInterface

interface OnTimeWaitEndListener {
    fun onTimeWaitEnd(from: Int?)
}
