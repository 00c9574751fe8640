/*
 * Shows the device owner and the challenger side by side, each with an image, a flag, a country
 * name and a name, and counts down fifteen seconds before play starts on its own. The start button
 * and the end of the countdown both go through onClick, which dismisses the dialog, cancels the
 * timer and passes the button to the callback. The companion keeps one shared instance that
 * getDialog hands out, and onDismiss clears it so that the next request builds a new one.
 */
package com.dravezo.tahadiy.DialogsFragment

import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dravezo.tahadiy.Activity.SplashScreen.Companion.changeImageChallenge
import com.dravezo.tahadiy.Activity.SplashScreen.Companion.changeImageCountry
import com.dravezo.tahadiy.Activity.SplashScreen.Companion.getNameCountry
import com.dravezo.tahadiy.Encapsulation.User.UserThisApp
import com.dravezo.tahadiy.MyInterface.OnButtonDialogClick
import com.dravezo.tahadiy.R

/**
 * Player data and the callback are held in the constructor, so instances come from getDialog. One
 * that the system re-creates, after a rotation, has no callback and closes itself.
 */
class DialogStartPlayOnline(
        private val deviceOwnerData: UserThisApp = UserThisApp(),
        private val challengeData: UserThisApp = UserThisApp(),
        private val onButtonDialogClick: OnButtonDialogClick? = null)
    : DialogFragment(), View.OnClickListener {

    /**
     * Assigned in createTimer, called from onViewCreated; onClick and onDismiss both cancel it, so
     * it has to exist before either of them runs.
     */
    private lateinit var timer: CountDownTimer

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dialog_start_play_online, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = false
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        //start timer for start play
        createTimer()
        if (onButtonDialogClick == null) return dismiss()
        //الاعبون
        setDetails()
        requireView().findViewById<Button>(R.id.btn_start_play_online).setOnClickListener(this)

    }



    /**
     * Fills each side of the dialog from its UserThisApp: the images go through
     * changeImageChallenge, and the flags and country names are looked up from countryPath.
     */
    private fun setDetails() {
        //image
        changeImageChallenge(
            requireContext(),
            requireView().findViewById(R.id.image_challenge),
            challengeData.image.toInt()
        )
        changeImageChallenge(
            requireContext(),
            requireView().findViewById(R.id.image_device_owner_dialog),
            deviceOwnerData.image.toInt()
        )

        //    image country
        changeImageCountry(
            requireContext(),
            requireView().findViewById(R.id.image_country_challenge),
            challengeData.countryPath
        )
        changeImageCountry(
            requireContext(),
            requireView().findViewById(R.id.image_country_device_owner_dialog),
            deviceOwnerData.countryPath
        )
        // name country

        requireView().findViewById<TextView>(R.id.text_country_name_device_owner_dialog)
            .text = getNameCountry(requireContext(), deviceOwnerData.countryPath)
        requireView().findViewById<TextView>(R.id.text_country_name_challenge)
            .text = getNameCountry(requireContext(), challengeData.countryPath)
        //  name
        requireView().findViewById<TextView>(R.id.name_device_owner_dialog).text =
            deviceOwnerData.name
        requireView().findViewById<TextView>(R.id.name_challenge).text = challengeData.name
    }
    private fun createTimer() {
        val millisInFuture = 15000L
        timer = object : CountDownTimer(millisInFuture, 1000) {
            // millisUntilFinished / 1000 truncates, so 9400 ms left shows 9, and the text updates
            // about once per second.
            override fun onTick(millisUntilFinished: Long) {
                requireView().findViewById<TextView>(R.id.text_show_timer_start_play_auto)
                    .text = (millisUntilFinished / 1000).toString()
            }

            override fun onFinish() {
                // Expiry acts like a press of the start button, so the callback receives that
                // button in both cases.
                onClick(requireView().findViewById<Button>(R.id.btn_start_play_online))

            }

        }.start()
    }

    /**
     * The callback is non-null here because a null callback dismisses the dialog, cancelling the
     * timer, before the button listener is ever set.
     */
    override fun onClick(v: View?) {
        dismiss()
        timer.cancel()
        onButtonDialogClick!!.onClickButton(v)
    }

    /**
     * Cancelling here also stops the countdown when the dialog closes through onClick or through
     * the early dismiss, and clearing the shared instance lets getDialog build a new one next
     * time.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        timer.cancel()
        DialogStartPlayOnline.dialog = null
    }

    companion object {
        /**
         * Holds the instance that getDialog returns until onDismiss sets it back to null.
         */
        private var dialog: DialogStartPlayOnline? = null
        fun getDialog(deviceOwnerData: UserThisApp, challengeData: UserThisApp,
                      onButtonDialogClick: OnButtonDialogClick)
                :
                DialogStartPlayOnline {
            // An existing instance is reused until it is dismissed; the arguments of that call are
            // then ignored and the first ones stay in effect.
            if (dialog != null && !dialog!!.isDetached) {
                return dialog!!
            } else {
                dialog =
                    DialogStartPlayOnline(deviceOwnerData, challengeData, onButtonDialogClick)
                return dialog!!
            }
        }

    }
}
