/*
 * Shows the end result of an online challenge in a dialog that back presses and outside taps
 * cannot close. getDialog packs both users, the degree, both players' scores and the friend flag
 * into the arguments. The getters read these back on each access. onViewCreated passes them, the
 * host activity's OnButtonDialogClick and the dialog itself to setEndChallengeOnline. The host
 * activity must implement OnButtonDialogClick, or onAttach throws a ClassCastException.
 */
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
class DialogEndChallengeOnlineWorn : DialogFragment() {
    companion object {
        fun getDialog(
            challenger: UserThisApp, deviceOwner: UserThisApp, degree: Float, degreeDeviceOwner: Int,
            degreeChallenger: Int, isFriend: Boolean
        ) = DialogEndChallengeOnlineWorn().apply {
            arguments = Bundle().apply {
                // Both users go in as Serializable, which UserThisApp implements, so the bundle
                // survives saving and restoring with the fragment.
                putSerializable("challenger", challenger); putSerializable("deviceOwner", deviceOwner); putFloat("degree", degree)
                putInt("degreeDeviceOwner", degreeDeviceOwner); putInt("degreeChallenger", degreeChallenger); putBoolean("isFriend", isFriend)
            }
        }
    }
    // Kept in the arguments, so a dialog re-created after a rotation shows the same.
    private val challenger get() = requireArguments().getSerializable("challenger") as UserThisApp
    private val deviceOwner get() = requireArguments().getSerializable("deviceOwner") as UserThisApp
    private val degree get() = requireArguments().getFloat("degree")
    private val degreeDeviceOwner get() = requireArguments().getInt("degreeDeviceOwner")
    private val degreeChallenger get() = requireArguments().getInt("degreeChallenger")
    private val isFriend get() = requireArguments().getBoolean("isFriend")

    private lateinit var onButtonDialogClick: OnButtonDialogClick
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before onViewCreated, so this lateinit is set by the time
        // setEndChallengeOnline receives it.
        onButtonDialogClick = context as OnButtonDialogClick
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_end_challenge_online_worn, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dialog stays open until code calls dismiss.
        isCancelable = false
        dialog!!.window!!.setWindowAnimations(R.style.all_dialog)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // deviceOwner comes before challenger here, the reverse of getDialog's order, and the
        // float degree follows the two int scores.
        setEndChallengeOnline(view, deviceOwner, challenger, degreeDeviceOwner, degreeChallenger, degree, isFriend, onButtonDialogClick, this)
    }
}
