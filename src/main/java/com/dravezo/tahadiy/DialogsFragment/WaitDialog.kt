/*
 * Makes a DialogWait that is never cancelable, carries no from value and may show a message;
 * getDialog defaults the wait to 30000 ms, while the constructor's default is 0.
 */
package com.dravezo.tahadiy.DialogsFragment

import com.dravezo.tahadiy.MyInterface.OnTimeWaitEndListener

/**
 * The DialogWait that can show a message.
 */
class WaitDialog(onTimeWaitEndListener: OnTimeWaitEndListener? = null, timeEnd: Long = 0L, message: String? = null) :
    DialogWait(false, onTimeWaitEndListener, timeEnd, null, message) {
    companion object {
        fun getDialog(onTimeWaitEndListener: OnTimeWaitEndListener? = null, timeEnd: Long = 30000L, message: String? = null) =
            WaitDialog(onTimeWaitEndListener, timeEnd, message)
    }
}
