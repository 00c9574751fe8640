/*
 * Runs one side of a live two-player quiz round. onCreate reads the extras, builds the four answer
 * buttons and subscribes to the shared challenge document. Every snapshot passes through
 * onChallengeChange, which copies both scores, reacts to the exit and end flags, shows a question
 * whenever its number changes and locks the round once someone has answered. A tap writes the
 * answer and the new score straight to the document. Only the writer device then advances to the
 * next question or sets the end flag, after a random delay under one second. A local
 * CountDownTimer runs to the shared endTime. A tap, the timer running out, the wait dialog's
 * timeout, the back-button dialog and onStop each lead to a closing path.
 */
package com.dravezo.tahadiy.Activity

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment

import com.airbnb.lottie.LottieAnimationView
import com.dravezo.anasmugally.MyAds
import com.dravezo.tahadiy.DialogsFragment.DialogAfterChallengeEndTimeNoResponseOnline
import com.dravezo.tahadiy.DialogsFragment.DialogEndChallengeOnlineCurrent
import com.dravezo.tahadiy.DialogsFragment.DialogEndChallengeOnlineWorn
import com.dravezo.tahadiy.DialogsFragment.DialogExitFromChallenge
import com.dravezo.tahadiy.DialogsFragment.DialogTimeOutForChallengeOnline
import com.dravezo.tahadiy.DialogsFragment.DialogWait
import com.dravezo.tahadiy.Encapsulation.Question
import com.dravezo.tahadiy.Encapsulation.User.UserThisApp
import com.dravezo.tahadiy.MyClasses.OperatorWithQuestions
import com.dravezo.tahadiy.MyClasses.SendRequestToUser
import com.dravezo.tahadiy.MyInterface.OnButtonDialogClick
import com.dravezo.tahadiy.MyInterface.OnCompleteSendRequestToUser
import com.dravezo.tahadiy.MyInterface.OnTimeWaitEndListener
import com.dravezo.tahadiy.R
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import kotlin.random.Random

/**
 * The game of QuestionVRTwoPlayerOnline against a real opponent. Both devices run this code and
 * render the shared document challengeUser/{sortId}/question/question (laid out by
 * FindChallengeFriendsFragment.getMapOf); the device whose user name does not sort first (the one
 * that wrote getMapOf) also writes every next question and the end.
 */
class QuestionTwoPlayerOnline : AppCompatActivity(), View.OnClickListener, OnTimeWaitEndListener,
    OnButtonDialogClick {
    /**
     * The local player, rebuilt from preferences by SplashScreen.getUser; its uid names this
     * device's score field.
     */
    private lateinit var challengeOwnerDevice: UserThisApp
    /**
     * The opponent, taken from the "extraCountry" extra.
     */
    private lateinit var challengeData: UserThisApp
    /**
     * The question pool for the current block of five; getQuestion refills it.
     */
    private var arrayAllQuestion = ArrayList<Question>()
    /**
     * Indices from arrayAllQuestion already used in the current block, so no question repeats
     * within it.
     */
    private var arrayRandomQuestion = ArrayList<Int>()
    private lateinit var question: Question
    /**
     * Starts at -1 so the first snapshot, carrying question 0, counts as a new question.
     */
    private var numberQuestion = -1L
    private lateinit var handler: Handler
    var arrayButton: ArrayList<Button>? = null
    /**
     * This device's score and the opponent's score are both copied from the document on every
     * snapshot, never counted locally.
     */
    var degreeChallengeOne = 0
    var degreeChallengeTwo = 0
    private var timer: CountDownTimer? = null
    private var timeOut: Long = 0
    /**
     * Reset on each new question, so a non-empty whoAnswer is acted on only once per question.
     */
    private var isAnswered = false
    /**
     * Once true, onChallengeChange ignores every later snapshot and exitChallenge writes nothing.
     */
    private var isEnd = false
    private var isFriend = false
    /**
     * The bonus added to the stored degree on a win, built in onCreate from difficult.
     */
    private var countDegreeIfCurrent = 0f
    lateinit var dialogEndChallenge: DialogFragment
    private var dialogExitIsHiding = true
    private val sharedPreferences by lazy { getSharedPreferences("challenge_app", MODE_PRIVATE) }
    /**
     * The challenge's timestamp from the intent; a snapshot counts only if its timestampFirebase
     * equals this value.
     */
    private var timestampPrimary = 0L
    private val SPACE_BETWEEN_ADS = 2
    private var registration: ListenerRegistration? = null
    var difficult = 1

    private val KEY_EXIT = "exitChallenge"
    private val KEY_ANSWER = "answer"

    /** 1.5 s before the buttons open plus the 16 s countdown, as in the VR game. */
    private val TIME_QUESTION = 17500L
    /**
     * True on the device whose user name is greater than or equal to the opponent's, so when the
     * names differ exactly one device writes.
     */
    private val isWriter get() = challengeOwnerDevice.userName >= challengeData.userName
    /**
     * Each player's score lives in its own uid-keyed field, so each device writes only its own
     * score.
     */
    private fun keyDegree(user: UserThisApp) = "degree_${user.uid}"
    /**
     * Lazy because the two uids are known only after getExtra.
     */
    private val documentChallenge by lazy {
        FirebaseFirestore.getInstance().collection("challengeUser")
            .document(SplashScreen.sortId(challengeOwnerDevice.uid, challengeData.uid))
            .collection("question").document("question")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyAds.getAds(this)
        handler = Handler()
        setContentView(R.layout.activity_question_two_player_online)
        MyAds.getAds(this).loadInterstitialAd()
        SplashScreen.changeDecor(window)
        // Stays up until the first question arrives; if 10 s pass without that, onTimeWaitEnd
        // runs.
        showDialogWait()
        findViewById<LottieAnimationView>(R.id.lot_time_out).speed = 0.7f
        getExtra()
        // one bonus step for each level from 4 down to the chosen difficulty
        for (i in 4 downTo difficult) {
            // With difficult 2 the loop runs for 4, 3 and 2, so the bonus is 3 × 5 = 15; any
            // difficulty above 4 gives no bonus.
            countDegreeIfCurrent += SplashScreen.COUNT_DEGREE_FOR_PLAY_ONLINE_OR_BTN_HELP
        }
        arrayButton = ArrayList()
        SplashScreen.inflateButton(
            this, arrayButton!!,
            findViewById<LinearLayout>(R.id.layout_button_answer_two_player_online)
        )
        // The buttons stay disabled until putQuestionAndAnswer enables them after its 1.5 s delay.
        setEnabledButton(false)
        putDetailsForChallenge()
        // Checks whether the opponent is in this player's friend list; it stays false until the
        // reply arrives and is passed to both end dialogs.
        FirebaseFirestore.getInstance().collection("userFriends").document(challengeOwnerDevice.uid)
            .collection("hisFriends").document(challengeData.uid).get()
            .addOnSuccessListener { isFriend = it.exists() }
        // Snapshots with an error or no data are ignored.
        registration = documentChallenge.addSnapshotListener { value, error ->
            if (error == null && value != null) onChallengeChange(value)
        }
    }

    private fun getExtra() {
        timestampPrimary = intent.getLongExtra(SplashScreen.EXTRA_TIME_STAMP, 0L)
        challengeData = intent.getSerializableExtra("extraCountry") as UserThisApp
        challengeOwnerDevice = SplashScreen.getUser(this)
        // The extra must be a numeric string; a missing or non-numeric one throws here.
        difficult = intent.getStringExtra("difficult_challenge_online")!!.toInt()
    }

    /** Renders the shared state: exit, end, a new question, then who answered. */
    private fun onChallengeChange(doc: DocumentSnapshot) {
        // A document left by an earlier challenge of the same two players is not this one.
        if (isEnd || doc.getLong(SplashScreen.KEY_TIMESTAMP_FIREBASE) != timestampPrimary) return
        // A score field that is missing reads as 0.
        degreeChallengeOne = doc.getLong(keyDegree(challengeOwnerDevice))?.toInt() ?: 0
        degreeChallengeTwo = doc.getLong(keyDegree(challengeData))?.toInt() ?: 0
        setDegreeChallenge()
        val exit = doc.get(KEY_EXIT)
        // The uid of the player who left; this device's own uid, written by its own exitChallenge,
        // is ignored, and the opponent's uid gives this player the win.
        if (exit is String && exit != challengeOwnerDevice.uid) {
            endChallenge(true)
            return
        }
        if (doc.getBoolean(SplashScreen.PATH_KEY_END_CHALLENGE) == true) {
            // No argument is passed, so the win is decided by comparing the scores.
            endChallenge()
            return
        }
        // A value that is not a Long is treated as missing.
        val endTime = doc.get(SplashScreen.KEY_END_TIME) as? Long
        if (endTime == null) {
            // getMapOf leaves the first question without its end time: the writer starts it here.
            if (isWriter)
                // Both devices then share one deadline; returning here waits for the snapshot that
                // carries it.
                documentChallenge.update(mapOf(SplashScreen.KEY_END_TIME to System.currentTimeMillis() + TIME_QUESTION))
            return
        }
        if (doc.getLong(SplashScreen.KEY_NUMBER_QUESTION) != numberQuestion) {
            // The fields read below must all be present, or the non-null assertions throw.
            numberQuestion = doc.getLong(SplashScreen.KEY_NUMBER_QUESTION)!!
            isAnswered = false
            dialogWait?.dismiss()
            // answerFour holds the correct answer: onClick checks the tapped text against a4, and
            // putQuestionAndAnswer shuffles the button positions.
            question = Question(
                doc.getString(SplashScreen.KEY_QUESTION)!!,
                doc.getString(SplashScreen.KEY_ANSWER_ONE)!!,
                doc.getString(SplashScreen.KEY_ANSWER_TWO)!!,
                doc.getString(SplashScreen.KEY_ANSWER_THREE)!!,
                doc.getString(SplashScreen.KEY_ANSWER_FOUR)!!
            )
            putQuestionAndAnswer(endTime)
            MyAds.getAds(this).loadInterstitialAd()
        }
        // whoAnswer is filled only by a tap and is reset to an empty string when the writer posts
        // the next question.
        val whoAnswer = doc.getString(SplashScreen.KEY_WHO_ANSWER)
        if (!whoAnswer.isNullOrEmpty() && !isAnswered) {
            // The first answer seen closes the question on both devices.
            isAnswered = true
            handler.removeCallbacksAndMessages(null)
            stopTimer()
            setEnabledButton(false)
            showDialogWait()
            val resultAnswer = getString(if (doc.getBoolean(SplashScreen.KEY_TYPE_ANSWER) == true) R.string.correct_answer else R.string.wrong_answer)
            SplashScreen.showMessage(this, "${getString(R.string.answer_by)} : { ${doc.getString(KEY_ANSWER) ?: ""} } ${if (whoAnswer == challengeOwnerDevice.uid) "انت" else challengeData.name} $resultAnswer")
            if (isWriter)
                // The writer advances after a random delay of 0 to 999 ms.
                handler.postDelayed({ setQuestionOrEndChallenge() }, Random.nextInt(1000).toLong())
        }
    }

    private fun setQuestionOrEndChallenge() {
        // Scores 2 and -1 differ by 3, which ends the round; scores 2 and 0 differ by 2, so
        // another question follows.
        val degreeChallenge = Math.abs(degreeChallengeOne - degreeChallengeTwo)
        // The round ends once the scores are three or more apart.
        if (degreeChallenge > 2) {//difference of more than two degrees
            documentChallenge.update(mapOf(SplashScreen.PATH_KEY_END_CHALLENGE to true))
            return
        }
        val next = getQuestion(numberQuestion + 1)
        // Clearing whoAnswer and typeAnswer and setting a new endTime in the same update opens the
        // next question on both devices together.
        documentChallenge.update(
            mapOf(
                SplashScreen.KEY_QUESTION to next.q,
                SplashScreen.KEY_ANSWER_ONE to next.a1,
                SplashScreen.KEY_ANSWER_TWO to next.a2,
                SplashScreen.KEY_ANSWER_THREE to next.a3,
                SplashScreen.KEY_ANSWER_FOUR to next.a4,
                SplashScreen.KEY_NUMBER_QUESTION to numberQuestion + 1,
                SplashScreen.KEY_WHO_ANSWER to "",
                SplashScreen.KEY_TYPE_ANSWER to false,
                SplashScreen.KEY_END_TIME to System.currentTimeMillis() + TIME_QUESTION
            )
        )
    }

    /**
     * Cycle of 15 questions as in the VR game: numbers 0-4 from level 1, 5-9 from level 2 and
     * 10-14 from level 3, then it restarts. Question 0 came from getMapOf and is not drawn again.
     */
    private fun getQuestion(number: Long): Question {
        if (number % 5 == 0L || arrayAllQuestion.isEmpty()) {
            // Number 7 gives 7 % 15 / 5 + 1 = 2, so level 2; number 15 gives level 1 again; the
            // pool is also filled on the first call, when it is still empty.
            arrayAllQuestion = OperatorWithQuestions.getInstance(this).getQuestions((number % 15 / 5 + 1).toInt())
            // Seeds the used list with the current question's index so it is not drawn again in
            // this block; if it is not found, the -1 can never match a drawn index.
            arrayRandomQuestion = arrayListOf(arrayAllQuestion.indexOfFirst { it.q == question.q })
        }
        return arrayAllQuestion[getRandomNumber(arrayRandomQuestion, arrayAllQuestion.size)]
    }

    /**
     * Draws until it finds an index not yet in arrayRandom, then records it there.
     */
    private fun getRandomNumber(arrayRandom: ArrayList<Int>, size: Int): Int {
        var index: Int
        do {
            index = Random.nextInt(size)
        } while (arrayRandom.contains(index))
        arrayRandom.add(index)
        return index
    }

    fun setDegreeChallenge() {
        findViewById<TextView>(R.id.degree_owner_device).text = degreeChallengeOne.toString()
        findViewById<TextView>(R.id.degree_challenge_online).text = degreeChallengeTwo.toString()
    }

    /**
     * A tie counts as a loss, because the default needs this player's score to be strictly higher.
     */
    fun endChallenge(win: Boolean = degreeChallengeOne > degreeChallengeTwo) {
        isEnd = true
        handler.removeCallbacksAndMessages(null)
        stopTimer()
        setEnabledButton(false)
        dialogWait?.dismiss()
        // Only a strictly higher score (or the opponent leaving) wins; only the win adds to the degree.
        dialogEndChallenge =
            if (win) {
                // Building this dialog saves the bonus to preferences straight away.
                DialogEndChallengeOnlineCurrent.getDialog(
                    challengeOwnerDevice,
                    challengeData,
                    plusYourDegreeAndReturn(),
                    degreeChallengeOne,
                    degreeChallengeTwo,
                    isFriend,
                    countDegreeIfCurrent
                )
            } else {
                DialogEndChallengeOnlineWorn.getDialog(
                    challengeData,
                    challengeOwnerDevice,
                    getDegreeForApp(),
                    degreeChallengeOne,
                    degreeChallengeTwo,
                    isFriend
                )
            }
        dialogEndChallenge.show(supportFragmentManager, null)
        MyAds.getAds(this).showInterstitialAd(this::class.java.name, SPACE_BETWEEN_ADS)
    }

    private fun putQuestionAndAnswer(endTime: Long) {
        // Four draws without repeats from 0..3 give a permutation, so each button gets exactly one
        // answer.
        val arrayChangeIndexAnswer = ArrayList<Int>()
        findViewById<TextView>(R.id.text_show_question_tow_player_online).text = question.q
        arrayButton!![getRandomNumber(arrayChangeIndexAnswer, 4)].text = question.a1
        arrayButton!![getRandomNumber(arrayChangeIndexAnswer, 4)].text = question.a2
        arrayButton!![getRandomNumber(arrayChangeIndexAnswer, 4)].text = question.a3
        arrayButton!![getRandomNumber(arrayChangeIndexAnswer, 4)].text = question.a4
        // Buttons stay disabled for 1.5 s, then the countdown runs to the shared end time.
        handler.postDelayed({
            findViewById<LottieAnimationView>(R.id.lot_time_out).playAnimation()
            // The remaining time is measured against the shared endTime at this moment, so both
            // devices stop together whenever their snapshots arrived.
            createTimer(endTime - System.currentTimeMillis())
            setEnabledButton(true)
        }, 1500)
    }

    private fun putDetailsForChallenge() {
        SplashScreen.changeImageChallenge(this, findViewById(R.id.image_owner_device), challengeOwnerDevice.image.toInt())
        SplashScreen.changeImageChallenge(this, findViewById(R.id.image_challenge_online), challengeData.image.toInt())
        findViewById<TextView>(R.id.name_challenge_online).text = challengeData.name
        setDegreeChallenge()
    }

    override fun onClick(v: View?) {
        stopTimer()
        setEnabledButton(false)
        // Every tap comes from one of the inflated answer buttons, so the cast holds for them.
        val answer = (v as Button).text.toString()
        // A right tap at score 2 writes 3; a wrong tap writes 1.
        val typeAnswer = answer == question.a4
        // Who answered, how, and the new degree (+1 right, -1 wrong) go in one update.
        documentChallenge.update(
            mapOf(
                SplashScreen.KEY_WHO_ANSWER to challengeOwnerDevice.uid,
                SplashScreen.KEY_TYPE_ANSWER to typeAnswer,
                KEY_ANSWER to answer,
                keyDegree(challengeOwnerDevice) to if (typeAnswer) degreeChallengeOne + 1 else degreeChallengeOne - 1
            )
        )
    }

    private fun stopTimer() {
        findViewById<LottieAnimationView>(R.id.lot_time_out).apply {
            // Playing and then pausing straight away halts the clock animation until the next
            // question plays it again.
            playAnimation()
            pauseAnimation()
        }
        findViewById<TextView>(R.id.text_show_time_out).apply {
            setTextColor(Color.WHITE)
            // 15 matches the first value a tick shows, so the display does not jump when the timer
            // starts.
            text = 15.toString()
        }
        timer?.cancel()
    }

    private fun setEnabledButton(b: Boolean) {
        arrayButton!!.forEach {
            it.isEnabled = b
        }
    }

    /**
     * Reads 15.0 when no degree has been stored yet.
     */
    fun getDegreeForApp() = sharedPreferences.getFloat("degree", 15.0f)

    /**
     * With difficult 2 the default adds 5 + 15 = 20; commit writes synchronously, so the read that
     * follows returns the new total.
     */
    private fun plusYourDegreeAndReturn(plus: Float = SplashScreen.COUNT_DEGREE_FOR_PLAY_ONLINE_OR_BTN_HELP + countDegreeIfCurrent): Float {
        sharedPreferences.edit().putFloat("degree", getDegreeForApp() + plus).commit()
        return getDegreeForApp()
    }

    private fun createTimer(millis: Long) {
        // Each tick shows whole seconds left (rounded up) minus one, 15..0 as in the VR game; at 3 the text turns red.
        timer = object : CountDownTimer(millis, 1000L) {
            override fun onFinish() {
                // Nobody answered before the shared end time.
                isEnd = true
                setEnabledButton(false)
                MyAds.getAds(this@QuestionTwoPlayerOnline).showInterstitialAd(this::class.java.name, SPACE_BETWEEN_ADS)
                DialogTimeOutForChallengeOnline.getDialog(getDegreeForApp(), challengeOwnerDevice)
                    .show(supportFragmentManager, null)
            }

            override fun onTick(millisUntilFinished: Long) {
                // About 16,000 ms left gives (16,000 + 999) / 1000 - 1 = 15; 2,500 ms gives 2.
                timeOut = (millisUntilFinished + 999) / 1000 - 1
                SplashScreen.playSound(this@QuestionTwoPlayerOnline, R.raw.tick)
                if (timeOut == 3L)
                    findViewById<TextView>(R.id.text_show_time_out).setTextColor(Color.RED)
                findViewById<TextView>(R.id.text_show_time_out).text = timeOut.toString()
            }
        }.start()
    }

    /**
     * Leaving the screen always ends the game: callbacks, the listener and the timer are dropped,
     * then exitChallenge writes the exit if the round was still running and finishes.
     */
    override fun onStop() {
        handler.removeCallbacksAndMessages(null)
        registration?.remove()
        timer?.cancel()
        exitChallenge()
        super.onStop()
    }

    /** Leaving before the end writes this player's uid to exitChallenge: the other player wins. */
    private fun exitChallenge() {
        // Written at most once, and never after a normal end, a timeout or an earlier exit.
        if (!isEnd) {
            isEnd = true
            documentChallenge.update(mapOf(KEY_EXIT to challengeOwnerDevice.uid))
        }
        // Finishes in every case, so every exit path closes the activity.
        finish()
    }

    override fun onBackPressed() {
        // Guards against stacking exit dialogs; the cancel button clears the flag again.
        if (dialogExitIsHiding) {
            dialogExitIsHiding = false
            DialogExitFromChallenge.getDialog().show(supportFragmentManager, null)
        }
    }

    override fun onClickButton(v: View?) {
        when (v?.id) {
            // Sends a friend request and, on success, hides the add-friend icon inside the end
            // dialog that is showing.
            R.id.image_add_friend -> SendRequestToUser(challengeOwnerDevice, challengeData, this,
                object : OnCompleteSendRequestToUser {
                    override fun onCompleteListener(isSuccessful: Boolean) {
                        if (isSuccessful)
                            dialogEndChallenge.view?.findViewById<ImageView>(R.id.image_add_friend)?.visibility = View.GONE
                    }
                }).sendRequest()
            // These buttons from the exit and end dialogs all lead to the same exit.
            R.id.button_exit_dialog_exit_challenge, R.id.btn_exit,
            R.id.button_friend_challenge_dialog_after_challenge_end_no_time_response_online -> exitChallenge()
            R.id.button_cancel_dialog_exit_challenge -> dialogExitIsHiding = true
        }
    }

    var dialogWait: DialogWait? = null
    private fun showDialogWait() {
        // Any previous wait dialog is dismissed so only one is on screen at a time.
        dialogWait?.dismiss()
        // This activity is passed as the listener whose onTimeWaitEnd runs when the wait runs out.
        dialogWait = DialogWait.getDialog(false, this, 10000L)
        dialogWait!!.show(supportFragmentManager, null)
    }

    /** No state came from the document for 10 s: the challenge ends; leaving writes the exit. */
    override fun onTimeWaitEnd(from: Int?) {
        // Stops all updates first, so no snapshot or timer can act after the dialog is shown.
        registration?.remove()
        handler.removeCallbacksAndMessages(null)
        timer?.cancel()
        // Any exception thrown while showing the dialog is swallowed.
        try {
            DialogAfterChallengeEndTimeNoResponseOnline.getDialog(getDegreeForApp(), challengeData, this)
                .show(supportFragmentManager, null)
        } catch (e: Exception) {
        }
    }
}
