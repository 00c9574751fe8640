/*
 * Shows a waiting dialog while an opponent is searched for, then swaps in a view that sets the
 * device owner against the opponent who was found. A background thread animates dots on the
 * message until isNotContinue is set, and stopSearchNow, changeToFreeChallengeNow and onDismiss
 * all set it. When the activity was opened for a challenge from a notification, the search is
 * skipped and the face-off view is shown at once. On that view a 15-second countdown presses the
 * start button by itself, and any press goes to the OnButtonDialogClick given to getDialog.
 */
package com.dravezo.tahadiy.DialogsFragment

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dravezo.tahadiy.Activity.SplashScreen
import com.dravezo.tahadiy.Encapsulation.User.UserThisApp
import com.dravezo.tahadiy.MyInterface.OnButtonDialogClick
import com.dravezo.tahadiy.R
import me.zhanghai.android.materialprogressbar.MaterialProgressBar

/**
 * Built through getDialog; both arguments live only in this instance, so one that the system
 * re-creates, after a rotation, has neither and closes itself.
 */
class DialogSearchChallenge(
    private val deviceChallenge: UserThisApp = UserThisApp(),
    private val onButtonDialogClick: OnButtonDialogClick? = null
) : DialogFragment(), View.OnClickListener {
    /**
     * Lazy, so its first use needs an attached activity; it reads the same "challenge_app" file as
     * the other dialogs.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        activity!!.getSharedPreferences("challenge_app", Context.MODE_PRIVATE)
    }
    private val degree: Float
        get() = sharedPreferences.getFloat("degree", 15f)

    private val sharedPreferencesEditor: SharedPreferences.Editor
        get() = sharedPreferences.edit()

    /**
     * The opponent stored by changeToFreeChallengeNow.
     */
    private var userChallenge: UserThisApp? = null
    /**
     * Polled by the dot thread once per 400 ms step, so the loop ends within one sleep after it is
     * set.
     */
    var isNotContinue = false
    private lateinit var thread: Thread
    private var timer: CountDownTimer? = null
    private var TIME_END_WAIT: Long = 40000

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_show_message_with_action, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (onButtonDialogClick == null) return dismiss()
        // The user cannot close the dialog during the search; stopSearchNow makes it cancelable
        // again.
        isCancelable = false
        dialog!!.window!!.setWindowAnimations(R.style.all_dialog)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val intent = activity!!.intent
        // The challenge extras are removed after use, so a later dialog opened from the same
        // activity goes back to the normal search.
        if (intent.getStringExtra(SplashScreen.TYPE_NOTIFICATION) == SplashScreen.TYPE_CHALLENGE) {
            // Expects the extra to hold a UserThisApp; if it is absent or of another type, the
            // cast throws.
            val enemy = intent.getSerializableExtra("extra_challenges_or_friend") as UserThisApp
            changeToFreeChallengeNow(enemy)
            intent.removeExtra("extra_challenges_or_friend")
            intent.removeExtra("fromNotification")
            intent.removeExtra(SplashScreen.TYPE_NOTIFICATION)
        } else {
            createThread()
        }
    }

    private fun createThread() {
        val textView = requireView().findViewById<TextView>(R.id.text_show_message)
        // The starting text is captured once so the loop can restore it.
        val message = textView.text.toString()
        // Appends a dot every 400 ms and resets to the original text every sixth step until stopped
        thread = Thread {
            var count = 1
            while (!isNotContinue) {
                // Counts 1 to 5 each add one dot and count 6 restores the bare text, so one cycle
                // lasts 6 × 400 ms = 2.4 s.
                if (count % 6 == 0) {
                    // Views may only be changed on the UI thread, so every change is posted to it.
                    requireView().findViewById<TextView>(R.id.text_show_message).post { textView.text = message }
                } else {
                    // The next text is built from whatever is shown now, which lets the dots build
                    // up from one step to the next.
                    val str = requireView().findViewById<TextView>(R.id.text_show_message).text.toString()
                    requireView().findViewById<TextView>(R.id.text_show_message).post {
                        textView.text = str + "."
                    }
                }
                count++
                Thread.sleep(400)
            }
        }
        thread.start()
    }

    /**
     * Ends the dot loop and turns the waiting view into a plain message with an exit button.
     */
    fun stopSearchNow() {
        isNotContinue = true
        // A rotation may have closed this dialog before the search ends; then nothing is left to show.
        if (view == null) return
        isCancelable = true
        requireView().findViewById<MaterialProgressBar>(R.id.my_progress).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.text_show_message).text = "الرجاء عدم الخروج من البرنامج اثناء عملية البحث"
        requireView().findViewById<Button>(R.id.btn_exit).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btn_exit).setOnClickListener { dismiss() }
    }


    /**
     * Needs the dialog's view to exist, because everything in layout_parent is replaced with the
     * face-off view before the countdown starts.
     */
    fun changeToFreeChallengeNow(challengeData: UserThisApp) {
        isNotContinue = true
        userChallenge = challengeData
        val view = layoutInflater.inflate(R.layout.view_start_play_online, null)
        view.findViewById<Button>(R.id.btn_start_play_online).setOnClickListener(this)
        setDetails(view, deviceChallenge, challengeData)
        val linearLayout=requireView().findViewById<LinearLayout>(R.id.layout_parent)
        linearLayout.removeAllViews()
        linearLayout.addView(view)
        createTimer(view)
    }

    private fun setDetails(view: View, challengeI: UserThisApp, challengeData: UserThisApp) {
        // Images are stored as strings and parsed as numbers, so an image that is not numeric
        // throws NumberFormatException.
        SplashScreen.changeImageChallenge(context!!, view.findViewById(R.id.image_challenge), Integer.parseInt(challengeData.image))
        SplashScreen.changeImageChallenge(context!!, view.findViewById(R.id.image_device_owner_dialog), Integer.parseInt(challengeI.image))
        SplashScreen.changeImageCountry(context!!, view.findViewById(R.id.image_country_challenge), challengeData.countryPath)
        SplashScreen.changeImageCountry(context!!, view.findViewById(R.id.image_country_device_owner_dialog), challengeI.countryPath)
        view.findViewById<TextView>(R.id.text_country_name_device_owner_dialog).text = SplashScreen.getNameCountry(context!!, challengeI.countryPath)
        view.findViewById<TextView>(R.id.text_country_name_challenge).text = SplashScreen.getNameCountry(context!!, challengeData.countryPath)
        view.findViewById<TextView>(R.id.name_device_owner_dialog).text = challengeI.name
        view.findViewById<TextView>(R.id.name_challenge).text = challengeData.name
    }

    private fun createTimer(view: View) {
        // Ticks once per second across 15 s, and the label shows the whole seconds left by integer
        // division, for example 9800 / 1000 = 9.
        timer = object : CountDownTimer(15000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                view.findViewById<Button>(R.id.btn_start_play_online).text = "ابدأ " + millisUntilFinished / 1000
            }

            override fun onFinish() {
                // On timeout, onClick is called with the same start button, so the callback cannot
                // tell an automatic start from a tap.
                onClick(requireView().findViewById<Button>(R.id.btn_start_play_online))
            }
        }.start()
    }

    override fun onClick(v: View) {
        // The timer is cancelled after delegating, so a manual press keeps onFinish from firing a
        // second start later.
        onButtonDialogClick!!.onClickButton(v)
        if (timer != null)
            timer!!.cancel()
    }

    /**
     * Dismissing also ends the dot loop and the start countdown.
     */
    override fun onDismiss(dialog: DialogInterface) {
        // The flags are set before super.onDismiss, so the loop and the timer stop even when the
        // view is being torn down.
        isNotContinue = true
        timer?.cancel()
        super.onDismiss(dialog)
    }

    companion object {
        fun getDialog(deviceChallenge: UserThisApp, onButtonDialogClick: OnButtonDialogClick): DialogSearchChallenge {
            return DialogSearchChallenge(deviceChallenge, onButtonDialogClick)
        }
    }
}
