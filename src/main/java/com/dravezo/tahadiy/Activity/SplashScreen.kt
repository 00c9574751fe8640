/*
 * Shows a splash layout for 1.5 s and schedules a daily inexact alarm for the reminder receiver.
 * It then starts MainActivity with any extras it was launched with and finishes. Its companion
 * object holds the shared constants: intent extra values, preference keys, and the field names of
 * the challenge document that both online players read and write. It also holds small helpers used
 * across the activities: avatar loading from assets, score formatting, network and foreground
 * checks, toasts and sounds, answer-button inflation, and the order-independent pair id behind the
 * shared Firestore paths.
 */
package com.dravezo.tahadiy.Activity

import android.app.Activity
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.Dialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import com.dravezo.tahadiy.DialogsFragment.DialogShowMessage
import com.dravezo.tahadiy.Encapsulation.User.UserThisApp
import com.dravezo.tahadiy.Notification.PublishedNotification
import com.dravezo.tahadiy.Notification.ScheduleNotification.MyBroadcastReceived
import com.dravezo.tahadiy.R
import com.dravezo.tahadiy.ViewPagerFragmentsOnline.FindChallengeToPlay.RandomChallenge
import com.google.firebase.auth.FirebaseAuth

import kotlin.math.abs
import kotlin.math.floor

class SplashScreen : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        changeDecor(window)
        scheduleNotification()
        Handler(Looper.getMainLooper()).postDelayed({
            val main = Intent(this, MainActivity::class.java)
            // Forwarding the extras lets a launch from a notification reach MainActivity with its
            // type_notification value.
            intent.extras?.let { main.putExtras(it) }
            startActivity(main)
            // Finishing removes the splash from the back stack.
            finish()
        }, 1500)
    }

    // The reminder of MyBroadcastReceived, once a day; FLAG_UPDATE_CURRENT keeps one alarm.
    private fun scheduleNotification() {
        // The same request code and intent give the same PendingIntent on every launch, so
        // rescheduling overwrites the alarm.
        val pendingIntent = PendingIntent.getBroadcast(
            this, 0, Intent(this, MyBroadcastReceived::class.java), PendingIntent.FLAG_UPDATE_CURRENT
        )
        (getSystemService(Context.ALARM_SERVICE) as AlarmManager).setInexactRepeating(
            AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
            AlarmManager.INTERVAL_DAY, pendingIntent
        )
    }

    companion object {
        /**
         * Added once per difficulty step and once more on an online win in
         * QuestionTwoPlayerOnline.
         */
        const val COUNT_DEGREE_FOR_PLAY_ONLINE_OR_BTN_HELP = 5f
        const val COUNT_AFTER_WATCH_AD_OR = 10
        const val COUNT_LEVEL = 6
        const val COUNT_SHOW_ADS_EXIT_LEVLE_QUESTION = 3
        const val RC_SIGN_IN = 9001
        const val MESSAGE_TYPE_TEXT = 0
        const val URI_FOR_MY_APP = "https://play.google.com/store/apps/details?id=com.dravezo.tahadiy"

        // notification: extra key and its values
        const val TYPE_NOTIFICATION = "type_notification"
        const val TYPE_CHALLENGE = "type_challenge"
        const val TYPE_NEW_FRINED = "type_new_friend"
        const val TYPE_NEW_MESSAGE = "type_new_message"
        const val EXTRA_TIME_STAMP = "extra_time_stamp"

        // preference keys
        const val KEY_REAT_APP = "key_count_exit_app"
        const val KEY_IS_REAT = "key_is_rate_app"
        const val KEY_LAST_OPEN_APP = "key_last_open_app"
        const val KEY_LAST_OPEN_LEVEL_QUESTION = "key_last_open_level_question"
        const val KEY_COUNT_ENTER_THIS_ACT = "key_count_enter_level_question"
        const val KEY_COUNT_PLAY_VIRSUAL = "key_count_play_virtual"
        const val KEY_PLAY_SOUND = "key_play_sound"
        const val KEY_REQUEST_FRIEND = "key_request_friend_"
        const val KEY_SHOW_SHARE_APP_WITH_FRIEND_AFTER_END_CHALLENGE_ONLINE = "key_not_show_share_app_after_challenge"
        const val COUNT_REQUEST_FRIEND = "key_count_request_friend"
        const val COUNT_END_CHALLENGE = "key_count_end_challenge"

        // fields of challengeUser/{sortId}/question/question
        const val KEY_QUESTION = "question"
        const val KEY_ANSWER_ONE = "answerOne"
        const val KEY_ANSWER_TWO = "answerTwo"
        const val KEY_ANSWER_THREE = "answerThree"
        const val KEY_ANSWER_FOUR = "answerFour"
        /**
         * Compared with the intent's timestamp to tell this challenge's document from an older
         * one.
         */
        const val KEY_TIMESTAMP_FIREBASE = "timestampFirebase"
        const val KEY_TIMESTAMP_LOCALE = "timestampLocale"
        const val KEY_TYPE_ANSWER = "typeAnswer"
        const val PATH_KEY_END_CHALLENGE = "endChallenge"
        const val KEY_NUMBER_QUESTION = "numberQuestion"
        const val KEY_WHO_ANSWER = "whoAnswer"
        /**
         * Milliseconds since the epoch by the writer device's clock.
         */
        const val KEY_END_TIME = "endTime"

        /**
         * The same file QuestionTwoPlayerOnline uses for the stored degree.
         */
        private fun preferences(context: Context) = context.getSharedPreferences("challenge_app", Context.MODE_PRIVATE)

        /** Avatar [index] (0..72) from assets image_user/image_user<index + 1>.png. */
        fun changeImageChallenge(context: Context, imageView: ImageView, index: Int) {
            // Index 6 opens image_user07.png; a missing asset makes open throw.
            context.assets.open("image_user/image_user" + getNumber(index + 1) + ".png")
                .use { imageView.setImageBitmap(BitmapFactory.decodeStream(it)) }
        }

        /** Two digits at least: 7 -> "07". */
        fun getNumber(number: Int): String = number.toString().padStart(2, '0')

        fun changeImageCountry(context: Context, imageView: ImageView, path: String) {
            context.assets.open(path).use { imageView.setImageBitmap(BitmapFactory.decodeStream(it)) }
        }

        /** The name in `country` at the index of [path] in `country_path`. */
        fun getNameCountry(context: Context, path: String): String {
            // An unknown path gives index -1, which getOrElse turns into an empty name.
            val index = context.resources.getStringArray(R.array.country_path).indexOf(path)
            return context.resources.getStringArray(R.array.country).getOrElse(index) { "" }
        }

        /** 15.0 -> "15", 2.5 -> "2.5", 1250 -> "1.2K", 3400000 -> "3.4M". */
        fun cutDegree(degree: Float): String {
            // 1250 becomes 1.25 with unit K, then the cut gives 1.2, so the result is "1.2K".
            val (value, unit) = when {
                abs(degree) >= 1_000_000f -> degree / 1_000_000f to "M"
                abs(degree) >= 1000f -> degree / 1000f to "K"
                else -> degree to ""
            }
            // One decimal, cut downward; the 0.001 absorbs float error, since 2.3f × 10 is
            // 22.9999995 and would otherwise floor to 2.2. floor goes toward negative infinity, so
            // -1.25 becomes -1.3.
            val cut = floor(value * 10.0 + 0.001) / 10
            // Whole values drop the ".0": 15.0 prints as "15".
            return (if (cut == floor(cut)) cut.toLong().toString() else cut.toString()) + unit
        }

        @Suppress("DEPRECATION")
        fun checkFoundInternet(context: Context): Boolean =
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                .activeNetworkInfo?.isConnected == true

        /** The device's user as stored at sign-in. */
        fun getUser(context: Context): UserThisApp {
            // The image defaults to "0", so changeImageChallenge falls back to the first avatar; a
            // signed-out user gets an empty uid.
            val preferences = preferences(context)
            return UserThisApp(
                "", FirebaseAuth.getInstance().uid ?: "",
                preferences.getString("userImage", "0")!!, preferences.getString("name", "")!!,
                preferences.getString("userName", "")!!, preferences.getString("pathCountry", "")!!
            )
        }

        /**
         * An untitled spinner the user cannot dismiss; the caller must close it.
         */
        fun getWaitDialog(context: Context): Dialog = Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(ProgressBar(context))
            setCancelable(false)
            window?.setBackgroundDrawableResource(android.R.color.transparent)
        }

        fun showError(fragmentManager: FragmentManager, message: String) {
            DialogShowMessage.showMessage(message).show(fragmentManager, null)
        }

        fun showMessage(context: Context, message: String) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }

        /**
         * The same as showMessage but with the long duration.
         */
        fun showToast(context: Context, message: String) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }

        fun playSound(context: Context, rawId: Int) {
            // Sound is on unless the preference has been set to false.
            if (!preferences(context).getBoolean(KEY_PLAY_SOUND, true)) return
            MediaPlayer.create(context, rawId)?.apply {
                // Each playback releases its own player when it finishes; if create returns null,
                // nothing plays.
                setOnCompletionListener { it.release() }
                start()
            }
        }

        fun like(context: Context, link: String) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        }

        fun changeDecor(window: Window) {
            window.statusBarColor = ContextCompat.getColor(window.context, R.color.colorPrimaryDark)
        }

        /**
         * toChars builds a surrogate pair for code points above the basic plane, so emoji outside
         * the basic plane work.
         */
        fun convertToEmoji(code: Int): String = String(Character.toChars(code))

        /** Mirrors [view] when the layout runs right to left. */
        fun setRotation(resources: Resources, view: View) {
            if (resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) view.rotationY = 180f
        }

        /** The four answer buttons, sharing [layout]'s height; taps go to [activity]. */
        fun inflateButton(activity: Activity, arrayButton: ArrayList<Button>, layout: LinearLayout) {
            for (i in 0..3) {
                // Inflated without a parent, so the layout params are set here when the button is
                // added.
                val button = activity.layoutInflater.inflate(R.layout.view_button, null) as Button
                // The activity must implement View.OnClickListener, or the cast throws.
                button.setOnClickListener(activity as View.OnClickListener)
                arrayButton.add(button)
                // Zero height with weight 1 splits a vertical layout's height equally among the
                // four buttons; the margins are in pixels.
                val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0)
                layoutParams.weight = 1F
                layoutParams.setMargins(20, 10, 20, 10)
                layout.addView(button, layoutParams)
            }
        }

        /** The dimming overlay laid behind a help hint. */
        fun getView(context: Context): View = View(context).apply {
            setBackgroundColor(Color.parseColor("#99000000"))
            isClickable = true
        }

        /** One id for a pair of users, the same whichever comes first. */
        fun sortId(uidOne: String, uidTwo: String): String =
            if (uidOne < uidTwo) uidOne + "_" + uidTwo else uidTwo + "_" + uidOne

        /** Whether the app is in front; when it is not, posts the reminder notification. */
        fun isForeground(context: Context): Boolean {
            // A null process list counts as not in front.
            val foreground = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                .runningAppProcesses?.any {
                    it.processName == context.packageName &&
                            it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                } == true
            if (!foreground) {
                // Signed in with a connection gives the challenge reminder; otherwise the type is
                // "type_offline".
                val type = if (checkFoundInternet(context) && FirebaseAuth.getInstance().currentUser != null)
                    TYPE_CHALLENGE else "type_offline"
                val publishedNotification = PublishedNotification.getInstance(
                    context, RandomChallenge.getInstance(context).user, type
                )
                publishedNotification.createNotificationChannel()
                // Id 0 is used every time, so a new reminder replaces the one already posted.
                publishedNotification.notificationManager.notify(0, publishedNotification.getNotification())
            }
            return foreground
        }
    }
}
