/*
 * Shows a non-cancelable dialog with a degree read from its arguments and an exit button whose
 * click is passed to the host activity, which must implement OnButtonDialogClick. However the
 * dialog is dismissed, onDismiss then starts MainActivity.
 */
package com.dravezo.tahadiy.DialogsFragment

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dravezo.tahadiy.Activity.MainActivity
import com.dravezo.tahadiy.Encapsulation.User.UserThisApp
import com.dravezo.tahadiy.MyInterface.OnButtonDialogClick
import com.dravezo.tahadiy.R

/**
 * Its values are kept in the arguments, so one that the system re-creates, after a rotation, shows
 * the same degree.
 */
class DialogTimeOutForChallengeOnline : DialogFragment() {
    private val degree: Float get() = requireArguments().getFloat("degree")
    private val challenge: UserThisApp get() = requireArguments().getSerializable("challenge") as UserThisApp
    private lateinit var onButtonDialogClick: OnButtonDialogClick
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host activity does not implement
        // OnButtonDialogClick.
        onButtonDialogClick = context as OnButtonDialogClick
    }
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dialog_time_out_challenge, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        isCancelable = false

        // With degree 12.5 this shows "12.5", then two spaces, then the degree string resource.
        requireView().findViewById<TextView>(R.id.text_show_degree).text =
                degree.toString() + "  " + getString(R.string.degree)
        requireView().findViewById<Button>(R.id.btn_exit).setOnClickListener {
            // The listener only forwards the click; it does not dismiss the dialog itself.
            onButtonDialogClick.onClickButton(it)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        startActivity(Intent(activity, MainActivity::class.java))
    }

    companion object {
        fun getDialog(degree: Float, challenge: UserThisApp) =
                DialogTimeOutForChallengeOnline().apply {
                    // putSerializable requires challenge to be Serializable, and both values are
                    // read back through the getters above each time they are used.
                    arguments = Bundle().apply { putFloat("degree", degree); putSerializable("challenge", challenge) }
                }
    }
}
