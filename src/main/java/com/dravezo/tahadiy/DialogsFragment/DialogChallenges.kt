/*
 * Non-cancelable prompt before a player's turn: it shows the question text and the player's name
 * and avatar, with a start button that calls the host's callback and then dismisses. All values
 * come through the constructor via getDialog.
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
import com.dravezo.tahadiy.MyInterface.OnButtonDialogClick
import com.dravezo.tahadiy.R

class DialogChallenges(
    private val imageUser: Int = 0, private val textQuestion: String = "",
    private val nameUser: String = "", private val onButtonStart: OnButtonDialogClick? = null
) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_challenges, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (onButtonStart == null) return dismiss() // re-created by the system without the caller's callbacks
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        isCancelable = false
        view.findViewById<TextView>(R.id.text_question_dialog_challenges).text = textQuestion
        view.findViewById<TextView>(R.id.text_name_dialog_challenges).text = nameUser
        // imageUser is an avatar index handed to SplashScreen.changeImageChallenge, as in the
        // player rows.
        SplashScreen.changeImageChallenge(requireContext(), view.findViewById(R.id.image_player_dialog_challenges), imageUser)
        // Start is the only way to close the dialog, so the host always gets this callback.
        view.findViewById<Button>(R.id.button_start_dialog_challenges).setOnClickListener { onButtonStart!!.onClickButton(it); dismiss() }
    }

    companion object {
        fun getDialog(imageUser: Int, textQuestion: String, nameUser: String, onButtonStart: OnButtonDialogClick): DialogChallenges =
            DialogChallenges(imageUser, textQuestion, nameUser, onButtonStart)
    }
}
