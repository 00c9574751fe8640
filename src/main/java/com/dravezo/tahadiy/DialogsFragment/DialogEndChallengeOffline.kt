/*
 * Final results of an offline challenge: it turns the leaving order into a standing, names the
 * first as winner, numbers every player by place and reuses DialogBetweenQuestion's helpers for
 * the rows and the answer review. Play again calls the host back, while exit skips the callback
 * and finishes the host activity.
 */
package com.dravezo.tahadiy.DialogsFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dravezo.tahadiy.Encapsulation.PlayerOffline
import com.dravezo.tahadiy.MyInterface.OnButtonDialogClick
import com.dravezo.tahadiy.R

/**
 * arrayPlayers is in the order the players left the challenge, so its last one is the winner.
 */
class DialogEndChallengeOffline(
    private val arrayPlayers: ArrayList<PlayerOffline> = ArrayList(), private val onButtonPlayAgain: OnButtonDialogClick? = null,
    private val arrayCountQuestion: ArrayList<String> = ArrayList()
) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_end_challenge_offline, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (onButtonPlayAgain == null) return dismiss() // re-created by the system without the caller's callbacks
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        isCancelable = false
        // asReversed gives a reversed view over arrayPlayers, not a copy, and the list must hold
        // at least one player, since standing[0] is read next.
        val standing = arrayPlayers.asReversed()
        view.findViewById<TextView>(R.id.text_winner_end_challenge_offline).text = "الفائز: ${standing[0].nameUser}"
        val layout = view.findViewById<LinearLayout>(R.id.lay_players_end_challenge_offline)
        // If players left in the order A, B, C, the rows read 1. C, 2. B, 3. A.
        standing.forEachIndexed { i, player ->
            DialogBetweenQuestion.addPlayerRow(layout, player, "${i + 1}. ${player.nameUser}: ${player.degForLevel} نقطة")
        }
        // The answer lines under each question follow the same standing order.
        DialogBetweenQuestion.addAnswers(view.findViewById(R.id.lay_answers_end_challenge_offline), standing, arrayCountQuestion)
        view.findViewById<Button>(R.id.button_play_again_end_challenge_offline).setOnClickListener { onButtonPlayAgain!!.onClickButton(it); dismiss() }
        // Dismiss runs first, then the activity finishes; no callback reaches the host on exit.
        view.findViewById<Button>(R.id.button_exit_end_challenge_offline).setOnClickListener { dismiss(); requireActivity().finish() }
    }

    companion object {
        fun getDialog(arrayPlayers: ArrayList<PlayerOffline>, onButtonPlayAgain: OnButtonDialogClick,
                      arrayCountQuestion: ArrayList<String>): DialogEndChallengeOffline =
            DialogEndChallengeOffline(arrayPlayers, onButtonPlayAgain, arrayCountQuestion)
    }
}
