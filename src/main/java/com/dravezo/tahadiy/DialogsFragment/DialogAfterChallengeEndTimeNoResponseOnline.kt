/*
 * Shows the challenger's avatar and name inside the message, the balance passed in as degree with
 * the degree unit string, and a single button. Back and outside taps are disabled, so the button,
 * which calls the host and then dismisses, is the only way to close it.
 */
package com.dravezo.tahadiy.DialogsFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dravezo.tahadiy.Activity.SplashScreen
import com.dravezo.tahadiy.Encapsulation.User.UserThisApp
import com.dravezo.tahadiy.MyInterface.OnButtonDialogClick
import com.dravezo.tahadiy.R

/**
 * No answer came from the other side in time: the challenge ends; the button goes to the host.
 */
class DialogAfterChallengeEndTimeNoResponseOnline(
    private val degree: Float = 0f,
    private val challenger: UserThisApp = UserThisApp(),
    private val onButtonDialogClick: OnButtonDialogClick? = null
) : DialogFragment() {
    /**
     * All three values go into the constructor; an instance built with no arguments keeps a null
     * callback and closes itself in onViewCreated.
     */
    companion object {
        fun getDialog(degree: Float, challenger: UserThisApp, onButtonDialogClick: OnButtonDialogClick) =
            DialogAfterChallengeEndTimeNoResponseOnline(degree, challenger, onButtonDialogClick)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_after_challenge_end_time_no_response_online, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (onButtonDialogClick == null) return dismiss() // re-created by the system without the caller's callbacks
        isCancelable = false
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // challenger.image must hold the avatar index as decimal text for toInt; requireView()
        // here returns the same view that onViewCreated received.
        SplashScreen.changeImageChallenge(requireContext(), requireView().findViewById(R.id.image_challenger_no_response), challenger.image.toInt())
        requireView().findViewById<TextView>(R.id.text_message_no_response).text =
            "انتهى التحدي، لم يصل أي رد من ${challenger.name}\nالرجاء التأكد من جودة الإنترنت لديك"
        // degree is shown as passed, formatted by cutDegree; the dialog does no arithmetic on it.
        requireView().findViewById<TextView>(R.id.text_show_degree).text =
            "رصيدك ${SplashScreen.cutDegree(degree)} ${getString(R.string.degree)}"
        requireView().findViewById<Button>(R.id.button_friend_challenge_dialog_after_challenge_end_no_time_response_online)
            .setOnClickListener { onButtonDialogClick!!.onClickButton(it); dismiss() }
    }
}
