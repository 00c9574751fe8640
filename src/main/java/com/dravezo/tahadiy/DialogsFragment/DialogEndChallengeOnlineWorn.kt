package com.dravezo.tahadiy.DialogsFragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.dravezo.tahadiy.Encapsulation.User.UserThisApp
import com.dravezo.tahadiy.MyInterface.OnButtonDialogClick
import com.dravezo.tahadiy.R

/**
 * The challenge is lost (or tied): the winner comes first, as the callers pass it.
 */
class DialogEndChallengeOnlineWorn private constructor(
    private val challenger: UserThisApp,
    private val deviceOwner: UserThisApp,
    private val degree: Float,
    private val degreeDeviceOwner: Int,
    private val degreeChallenger: Int,
    private val isFriend: Boolean
) : DialogFragment() {
    companion object {
        fun getDialog(
            challenger: UserThisApp, deviceOwner: UserThisApp, degree: Float, degreeDeviceOwner: Int,
            degreeChallenger: Int, isFriend: Boolean
        ) = DialogEndChallengeOnlineWorn(challenger, deviceOwner, degree, degreeDeviceOwner, degreeChallenger, isFriend)
    }

    private lateinit var onButtonDialogClick: OnButtonDialogClick
    override fun onAttach(context: Context) {
        super.onAttach(context)
        onButtonDialogClick = context as OnButtonDialogClick
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_end_challenge_online_worn, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = false
        dialog!!.window!!.setWindowAnimations(R.style.all_dialog)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        setEndChallengeOnline(view, deviceOwner, challenger, degreeDeviceOwner, degreeChallenger, degree, isFriend, onButtonDialogClick, this)
    }
}
