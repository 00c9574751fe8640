/*
 * Lists the offline players by name before a game and offers a start button and, optionally, an
 * exit button. The callbacks and players arrive through the constructor. A copy the system
 * re-creates has a null start callback and dismisses itself at once. Each button calls its
 * callback with the tapped view, then closes the dialog. With no exit callback, the exit button is
 * removed from the layout.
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

class DialogStartPlayMorePlayerOffline(
    private val onButtonStart: OnButtonDialogClick? = null, private val onButtonExit: OnButtonDialogClick? = null,
    private val arrayPlayers: ArrayList<PlayerOffline> = ArrayList()
) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_start_play_more_player_offline, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (onButtonStart == null) return dismiss() // re-created by the system without the caller's callbacks
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // Not cancelable, so the dialog ends only through its buttons.
        isCancelable = false
        val layout = view.findViewById<LinearLayout>(R.id.lay_players_start_play_more_player)
        // nameUser is nullable, and toString on a null String? yields the text "null".
        for (player in arrayPlayers) DialogBetweenQuestion.addPlayerRow(layout, player, player.nameUser.toString())
        val exit = view.findViewById<Button>(R.id.button_exit_start_play_more_player)
        // Without an exit callback the exit button is hidden.
        if (onButtonExit == null) exit.visibility = View.GONE
        else exit.setOnClickListener { onButtonExit.onClickButton(it); dismiss() }
        // The !! holds because the early return already handled a null start callback.
        view.findViewById<Button>(R.id.button_start_play_more_player).setOnClickListener { onButtonStart!!.onClickButton(it); dismiss() }
    }

    companion object {
        fun getDialog(onButtonStart: OnButtonDialogClick, onButtonExit: OnButtonDialogClick?,
                      arrayPlayers: ArrayList<PlayerOffline>): DialogStartPlayMorePlayerOffline =
            DialogStartPlayMorePlayerOffline(onButtonStart, onButtonExit, arrayPlayers)
    }
}
