/*
 * Shows a message from the caller and offers to watch a rewarded ad. getDialog stores the message
 * in the arguments, and the getter reads it back with !!. A dialog built without getDialog
 * therefore fails when its view is created. The watch button asks MyAds to show a rewarded ad and
 * shows a toast instead when that returns false. The dialog closes either way.
 */
package com.dravezo.tahadiy.DialogsFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.dravezo.anasmugally.MyAds
import com.dravezo.tahadiy.Activity.SplashScreen
import com.dravezo.tahadiy.R

/**
 * The reward reaches the host activity through its OnCompleteShowRewardedAdListener.
 */
class DialogPlusDegree : DialogFragment() {
    companion object {
        fun getDialog(message: String) = DialogPlusDegree().apply { arguments = Bundle().apply { putString("message", message) } }
    }
    // Kept in the arguments, so a dialog re-created after a rotation shows the same message.
    private val message: String get() = requireArguments().getString("message")!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_plus_degree, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog!!.window!!.setWindowAnimations(R.style.all_dialog)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        requireView().findViewById<TextView>(R.id.text_message_plus_degree).text = message
        requireView().findViewById<Button>(R.id.btn_watch_ad).setOnClickListener {
            // The cast assumes the host is an AppCompatActivity; a false result is taken to mean
            // no ad is available now.
            if (!MyAds.getAds(activity as AppCompatActivity).showRewardedAd())
                SplashScreen.showToast(context!!, "لا يتوفر إعلان الآن، حاول لاحقا")
            dismiss()
        }
        requireView().findViewById<Button>(R.id.btn_cancel_plus_degree).setOnClickListener { dismiss() }
    }
}
