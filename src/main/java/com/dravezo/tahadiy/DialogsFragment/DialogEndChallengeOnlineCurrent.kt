/*
 * End of an online challenge for the device owner. getDialog stores every value in the fragment's
 * arguments, the getters read them back, and the host activity supplies the click callback through
 * onAttach. onViewCreated sets the plus-degree line, then setEndChallengeOnline fills the shared
 * layout with both avatars, the scores, the new balance, the add-friend icon and the exit button.
 */
package com.dravezo.tahadiy.DialogsFragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dravezo.tahadiy.Activity.SplashScreen
import com.dravezo.tahadiy.Encapsulation.User.UserThisApp
import com.dravezo.tahadiy.MyInterface.OnButtonDialogClick
import com.dravezo.tahadiy.R

/**
 * Fills the players and scores of view_end_challenge_online (both end dialogs) and wires
 * image_add_friend to the host, hidden when the two are already friends.
 */
internal fun setEndChallengeOnline(
    view: View, deviceOwner: UserThisApp, challenger: UserThisApp, degreeDeviceOwner: Int, degreeChallenger: Int,
    newDegree: Float, isFriend: Boolean, onButtonDialogClick: OnButtonDialogClick, dialog: DialogFragment
) {
    // Each user's image must be an avatar index in decimal text, since toInt is applied to it.
    SplashScreen.changeImageChallenge(view.context, view.findViewById(R.id.image_end_device_owner), deviceOwner.image.toInt())
    SplashScreen.changeImageChallenge(view.context, view.findViewById(R.id.image_end_challenger), challenger.image.toInt())
    view.findViewById<TextView>(R.id.text_end_name_challenger).text = challenger.name
    // Match scores are plain Ints and are printed directly; only the balance goes through
    // cutDegree.
    view.findViewById<TextView>(R.id.text_end_degree_device_owner).text = degreeDeviceOwner.toString()
    view.findViewById<TextView>(R.id.text_end_degree_challenger).text = degreeChallenger.toString()
    view.findViewById<TextView>(R.id.text_end_new_degree).text =
        "رصيدك الآن ${SplashScreen.cutDegree(newDegree)} ${view.context.getString(R.string.degree)}"
    view.findViewById<ImageView>(R.id.image_add_friend).apply {
        // Hiding leaves the listener in place, but a gone view is neither seen nor tappable.
        if (isFriend) visibility = View.GONE
        // The clicked view is passed on so the host can check its id.
        setOnClickListener { onButtonDialogClick.onClickButton(it) }
    }
    view.findViewById<Button>(R.id.btn_exit_end_challenge).setOnClickListener {
        dialog.dismiss()
        // activity is null once the fragment is detached, and the safe call then skips finishing.
        dialog.activity?.finish()
    }
}

class DialogEndChallengeOnlineCurrent : DialogFragment() {
    companion object {
        /**
         * Unlike the constructor-based dialogs, this one is built with no parameters, so a
         * re-created instance still has all its data and needs no self-dismiss check.
         */
        fun getDialog(
            deviceOwner: UserThisApp, challenger: UserThisApp, newDegree: Float, degreeDeviceOwner: Int,
            degreeChallenger: Int, isFriend: Boolean, plusDegree: Float
        ) = DialogEndChallengeOnlineCurrent().apply {
            arguments = Bundle().apply {
                // UserThisApp must be Serializable for putSerializable, and these keys must match
                // the getters below exactly.
                putSerializable("deviceOwner", deviceOwner); putSerializable("challenger", challenger); putFloat("newDegree", newDegree)
                putInt("degreeDeviceOwner", degreeDeviceOwner); putInt("degreeChallenger", degreeChallenger)
                putBoolean("isFriend", isFriend); putFloat("plusDegree", plusDegree)
            }
        }
    }
    // Kept in the arguments, so a dialog re-created after a rotation shows the same.
    private val deviceOwner get() = requireArguments().getSerializable("deviceOwner") as UserThisApp
    private val challenger get() = requireArguments().getSerializable("challenger") as UserThisApp
    private val newDegree get() = requireArguments().getFloat("newDegree")
    private val degreeDeviceOwner get() = requireArguments().getInt("degreeDeviceOwner")
    private val degreeChallenger get() = requireArguments().getInt("degreeChallenger")
    private val isFriend get() = requireArguments().getBoolean("isFriend")
    /**
     * Each getter reads the Bundle again, so every use fetches the stored value afresh.
     */
    private val plusDegree get() = requireArguments().getFloat("plusDegree")

    /**
     * Set in onAttach, which runs before onViewCreated, so it is ready when setEndChallengeOnline
     * receives it.
     */
    private lateinit var onButtonDialogClick: OnButtonDialogClick
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement OnButtonDialogClick; any other context fails this cast
        // with ClassCastException.
        onButtonDialogClick = context as OnButtonDialogClick
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_end_challenge_online_current, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = false
        // Applies the all_dialog window animations to this dialog's window.
        dialog!!.window!!.setWindowAnimations(R.style.all_dialog)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // plusDegree is shown only here, with a leading plus; the shared function never receives
        // it.
        requireView().findViewById<TextView>(R.id.text_end_plus_degree).text =
            "+ ${SplashScreen.cutDegree(plusDegree)} ${getString(R.string.degree)}"
        setEndChallengeOnline(view, deviceOwner, challenger, degreeDeviceOwner, degreeChallenger, newDegree, isFriend, onButtonDialogClick, this)
    }
}
