/*
 * Asks the user to confirm leaving the running challenge, with a cancel button and an exit button.
 * Both buttons share one listener. It passes the tapped view to the host activity's
 * OnButtonDialogClick, which tells the buttons apart by view, and then closes the dialog.
 */
package com.dravezo.tahadiy.DialogsFragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.dravezo.tahadiy.MyInterface.OnButtonDialogClick
import com.dravezo.tahadiy.R

class DialogExitFromChallenge : DialogFragment() {
    private lateinit var onButtonDialogClick: OnButtonDialogClick

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws a ClassCastException if the hosting activity is not an OnButtonDialogClick.
        onButtonDialogClick = context as OnButtonDialogClick
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_exit_from_challenge, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // The host re-arms its back button only through the cancel button.
        isCancelable = false
        // The callback runs before dismiss, so the host handles the click while the dialog is
        // still attached.
        val click = View.OnClickListener { onButtonDialogClick.onClickButton(it); dismiss() }
        view.findViewById<Button>(R.id.button_cancel_dialog_exit_challenge).setOnClickListener(click)
        view.findViewById<Button>(R.id.button_exit_dialog_exit_challenge).setOnClickListener(click)
    }

    companion object {
        fun getDialog(): DialogExitFromChallenge = DialogExitFromChallenge()
    }
}
