/*
 * Lists the offline players who lost the round, one row each with name and round points, and moves
 * on through a single next button. The losers and the callback arrive through the constructor, not
 * the arguments. A copy the system re-creates with the no-argument constructor therefore has
 * neither and closes itself at once.
 */
package com.dravezo.tahadiy.DialogsFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import com.dravezo.tahadiy.Encapsulation.PlayerOffline
import com.dravezo.tahadiy.MyInterface.OnButtonDialogClick
import com.dravezo.tahadiy.R

class DialogLoserPlayers(
    private val arrayLosers: ArrayList<PlayerOffline> = ArrayList(), private val onButtonNext: OnButtonDialogClick? = null
) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_loser_players, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (onButtonNext == null) return dismiss() // re-created by the system without the caller's callbacks
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // Not cancelable, so the next button is the only way forward.
        isCancelable = false
        val layout = view.findViewById<LinearLayout>(R.id.lay_players_loser_players)
        // An empty list leaves the layout with no rows; each row is built by
        // DialogBetweenQuestion.addPlayerRow.
        for (player in arrayLosers)
            DialogBetweenQuestion.addPlayerRow(layout, player, "${player.nameUser}: ${player.degForLevel} نقطة")
        // The !! holds because onViewCreated already returned when the callback was null.
        view.findViewById<Button>(R.id.button_next_loser_players).setOnClickListener { onButtonNext!!.onClickButton(it); dismiss() }
    }

    companion object {
        fun getDialog(arrayLosers: ArrayList<PlayerOffline>, onButtonNext: OnButtonDialogClick): DialogLoserPlayers =
            DialogLoserPlayers(arrayLosers, onButtonNext)
    }
}
