package com.dravezo.tahadiy.DialogsFragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dravezo.tahadiy.MyInterface.OnTimeWaitEndListener
import com.dravezo.tahadiy.R

/**
 * A progress dialog. If it is still open after timeEnd ms it closes and reports `from` to the
 * listener. dismiss() may be called from any thread, before the dialog is shown or after it closed.
 * One that the system re-creates, after a rotation, waits for nothing (timeEnd 0) and closes at once.
 */
open class DialogWait(
    private val cancelable: Boolean = false,
    private val onTimeWaitEndListener: OnTimeWaitEndListener? = null,
    private val timeEnd: Long = 0L,
    private val from: Int? = null,
    private val message: String? = null
) : DialogFragment() {
    companion object {
        fun getDialog(cancelable: Boolean, onTimeWaitEndListener: OnTimeWaitEndListener?, timeEnd: Long, from: Int? = null) =
            DialogWait(cancelable, onTimeWaitEndListener, timeEnd, from, null)
    }

    private val handler = Handler(Looper.getMainLooper())
    private val runnableTimeEnd = Runnable {
        if (isAdded) {
            dismissAllowingStateLoss()
            onTimeWaitEndListener?.onTimeWaitEnd(from)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_wait, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = cancelable
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        requireView().findViewById<TextView>(R.id.text_message_wait).apply {
            if (message == null) visibility = View.GONE else text = message
        }
        handler.postDelayed(runnableTimeEnd, timeEnd)
    }

    override fun dismiss() {
        handler.removeCallbacks(runnableTimeEnd)
        // posted, so a show() committed just before is executed first
        handler.post { if (isAdded) dismissAllowingStateLoss() }
    }

    override fun onDestroyView() {
        handler.removeCallbacks(runnableTimeEnd)
        super.onDestroyView()
    }
}
