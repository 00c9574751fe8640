package com.dravezo.tahadiy.DialogsFragment

import com.dravezo.tahadiy.MyInterface.OnTimeWaitEndListener

/**
 * The DialogWait that can show a message.
 */
class WaitDialog private constructor(onTimeWaitEndListener: OnTimeWaitEndListener?, timeEnd: Long, message: String?) :
    DialogWait(false, onTimeWaitEndListener, timeEnd, null, message) {
    companion object {
        fun getDialog(onTimeWaitEndListener: OnTimeWaitEndListener? = null, timeEnd: Long = 30000L, message: String? = null) =
            WaitDialog(onTimeWaitEndListener, timeEnd, message)
    }
}
