/*
 * Shows a message in a dialog with a pop sound and an exit button. showMessage stores the text in
 * the fragment arguments, and it is read back when the view is built. When the host activity
 * implements OnButtonDialogClick, onAttach keeps it as the button callback and makes the dialog
 * non-cancelable, so the exit button is the only way to close it. Otherwise the dialog can be
 * cancelled, and the button only dismisses it.
 */
package com.dravezo.tahadiy.DialogsFragment

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dravezo.tahadiy.Activity.SplashScreen
import com.dravezo.tahadiy.MyInterface.OnButtonDialogClick
import com.dravezo.tahadiy.R

class DialogShowMessage : DialogFragment() {

    companion object {
        fun showMessage(message: String): DialogShowMessage {
            return DialogShowMessage().apply { arguments = Bundle().apply { putString("message", message) } }
        }
    }
    // Kept in the arguments, so a dialog re-created after a rotation shows the same message.
    private val message: String get() = requireArguments().getString("message")!!

    private var onButtonDialogClick: OnButtonDialogClick? = null
    // تعمل قبل oncreat
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnButtonDialogClick) {
            onButtonDialogClick = context
            setCancelable(false)
        }
    }

    private val sharedPreferences: SharedPreferences by lazy {
        activity!!.getSharedPreferences("challenge_app", Context.MODE_PRIVATE)
    }
    private fun getSharedPreferencesEditor(): SharedPreferences.Editor {
        return sharedPreferences.edit()
    }
    private fun getDegree(): Float {
        return sharedPreferences.getFloat("degree", 15f)
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dialog_show_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation, so a dialog re-created after a rotation plays the sound
        // again.
        SplashScreen.playSound(context!!,R.raw.sound_pop)
        requireView().findViewById<TextView>(R.id.text_show_message).text = message

        // Uses the all_dialog style for the window's enter and exit animations.
        dialog!!.window!!.setWindowAnimations(R.style.all_dialog)

        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent) // الخلفية الشفافة
        // With no callback, ?. skips the notification, but dismiss still runs.
        requireView().findViewById<ImageView>(R.id.btn_exit_dialog)
                                    .setOnClickListener { onButtonDialogClick?.onClickButton(it); dismiss() }
    }
}
