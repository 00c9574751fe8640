/*
 * End-of-challenge dialog for a single player: it shows the points won this round and the new
 * balance, both through cutDegree, and offers play again or exit. Each button calls its own
 * callback with the clicked view and then dismisses. Back and outside taps are disabled, so one of
 * the two callbacks always runs.
 */
package com.dravezo.tahadiy.DialogsFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dravezo.tahadiy.Activity.SplashScreen.Companion.cutDegree
import com.dravezo.tahadiy.MyInterface.OnButtonDialogClick
import com.dravezo.tahadiy.R

class DialogEndChallengeOnPlayer(
    private val onButtonPlayAgain: OnButtonDialogClick? = null, private val onButtonExit: OnButtonDialogClick? = null,
    private val levelDegree: Float = 0f, private val appDegree: Float = 0f
) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_end_challenge_on_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (onButtonPlayAgain == null) return dismiss() // re-created by the system without the caller's callbacks
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        isCancelable = false
        // Both numbers are shown as passed, with no arithmetic here, so the caller supplies the
        // balance already worked out.
        view.findViewById<TextView>(R.id.text_degree_end_challenge_on_player).text =
            "ربحت ${cutDegree(levelDegree)} درجة\nرصيدك الآن: ${cutDegree(appDegree)}"
        view.findViewById<Button>(R.id.button_play_again_end_challenge_on_player).setOnClickListener { onButtonPlayAgain!!.onClickButton(it); dismiss() }
        view.findViewById<Button>(R.id.button_exit_end_challenge_on_player).setOnClickListener { onButtonExit!!.onClickButton(it); dismiss() }
    }

    companion object {
        fun getDialog(onButtonPlayAgain: OnButtonDialogClick, onButtonExit: OnButtonDialogClick,
                      levelDegree: Float, appDegree: Float): DialogEndChallengeOnPlayer =
            DialogEndChallengeOnPlayer(onButtonPlayAgain, onButtonExit, levelDegree, appDegree)
    }
}
