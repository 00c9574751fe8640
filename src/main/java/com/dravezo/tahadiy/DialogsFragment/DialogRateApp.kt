/*
 * Shows a rating dialog in which tapping the animation, or choosing at least 3 stars, passes the
 * app's page address to SplashScreen.like and records in the "challenge_app" preferences that the
 * app was rated. A lower or non-user rating opens the feedback dialog and a message naming the
 * user instead. Either path closes this dialog, so it handles one choice per showing.
 */
package com.dravezo.tahadiy.DialogsFragment

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import androidx.fragment.app.DialogFragment
import com.airbnb.lottie.LottieAnimationView
import com.dravezo.tahadiy.Activity.SplashScreen
import com.dravezo.tahadiy.R

class DialogRateApp : DialogFragment() {
    companion object {
        fun getInstance(): DialogFragment {
            return DialogRateApp()
        }
    }
   /**
    * Fetched again on every access through context!!, so it works only while the fragment is
    * attached.
    */
   private val sharedPreferences: SharedPreferences
        get() = context!!.getSharedPreferences("challenge_app", Context.MODE_PRIVATE)
    private val countExitApp: Int
        get() = sharedPreferences.getInt(SplashScreen.KEY_REAT_APP, 0)

    /**
     * Each access makes a new editor, so every put has to be chained with its own apply, as both
     * listeners do.
     */
    private val sharedPreferencesEditor: SharedPreferences.Editor
        get() = sharedPreferences.edit()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_dialog_rate_app, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The window background is made transparent so only the layout's own shape is drawn around
        // the content.
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        SplashScreen.setRotation(activity!!.resources, requireView().findViewById<LottieAnimationView>(R.id.lot_rate))
        view.findViewById<LottieAnimationView>(R.id.lot_rate).setOnClickListener {
            SplashScreen.like(context!!, "https://play.google.com/store/apps/details?id=com.example.tahadiy")
            sharedPreferencesEditor.putBoolean(SplashScreen.KEY_IS_REAT, true).apply()
            this@DialogRateApp.dismiss()
        }
        val rateBar = view.findViewById<RatingBar>(R.id.like)
        rateBar.setOnRatingBarChangeListener { ratingBar: RatingBar, rating: Float, fromUser: Boolean ->
            ratingBar.onRatingBarChangeListener = null
            // A tap on 3 stars gives 3.0, which passes; 2.5 fails, and so does any rating set by
            // code, since fromUser is then false.
            if (rating >= 3f && fromUser) {
                SplashScreen.like(context!!, "https://play.google.com/store/apps/details?id=com.example.tahadiy")
                sharedPreferencesEditor.putBoolean(SplashScreen.KEY_IS_REAT, true).apply()
            } else {
                ratingBar.rating = 4.3f
                // Both follow-up dialogs go to the fragment manager before this dialog dismisses
                // itself.
                DialogFeedback.getInstance().show(fragmentManager!!, null)
                DialogShowMessage.showMessage(
                        "مرحبا ${sharedPreferences.getString("name","")} لقد اخترت تقيمنا باقل من 3 نجمات ${SplashScreen.convertToEmoji(128532)} " +
                                "\n نحن نقدر تقيمك حقا\n" +
                                "الرجاء تحديد المشاكل التي تواجهك او اقتراحاتك وارسالها الينا ليتم توفيرها او حل المشاكل في الاصدارات " +
                                "القادمة \n" +
                                " جزيل الشكر لك . ").show(fragmentManager!!, null)
            }
            dismiss()

        }
    }

}
