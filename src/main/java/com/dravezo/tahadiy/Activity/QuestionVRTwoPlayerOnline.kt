/*
 * Runs a two-player quiz match in which the device owner plays against an opponent whose answers
 * are picked at random by a delayed Runnable. onCreate reads the intent extras, derives the win
 * bonus and the opponent's delay from the difficulty, inflates the answer buttons and calls
 * setQuestionOrTestEndChallenge, which after a short random pause either ends the match or shows
 * the next question. putQuestionAndAnswer starts the 16-second timer and schedules the opponent.
 * Whichever answer comes first goes through onClick, which scores it and loops back.
 * Network-dependent steps wait in tryRunCodeWhenBackInternet, and the volatile isContinue flag
 * lets onStop, the timer and wait-dialog timeouts abandon those waits.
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
import com.dravezo.tahadiy.DialogsFragment.DialogShowMessage
import com.dravezo.tahadiy.DialogsFragment.DialogTimeOutForChallengeOnline
import com.dravezo.tahadiy.DialogsFragment.DialogWait
import com.dravezo.tahadiy.Encapsulation.Question
import com.dravezo.tahadiy.Encapsulation.User.UserThisApp
import com.dravezo.tahadiy.MyClasses.OperatorWithQuestions
import com.dravezo.tahadiy.MyInterface.OnButtonDialogClick
import com.dravezo.tahadiy.MyInterface.OnTimeWaitEndListener
import com.dravezo.tahadiy.R
import kotlin.random.Random

class QuestionVRTwoPlayerOnline : AppCompatActivity(), View.OnClickListener, OnTimeWaitEndListener,
    OnButtonDialogClick {
    /**
     * The device owner comes from SplashScreen.getUser, and challengeData is the opponent read
     * from the "extraCountry" extra.
     */
    private lateinit var challengeOwnerDevice: UserThisApp
    /**
     * arrayAllQuestion is the pool for the current level, and arrayRandomQuestion holds the pool
     * indices already used, so getRandomNumber never repeats a question within a level.
     */
    private lateinit var arrayAllQuestion: ArrayList<Question>
    private lateinit var arrayRandomQuestion: ArrayList<Int>
    /**
     * Grows by one per question. Its last element is the question on screen, and its size lets the
     * opponent Runnable tell whether the question has changed.
     */
    lateinit var arrayThisLevelQuestion: ArrayList<Question>
    lateinit var arrayAnswer: ArrayList<String>
    private lateinit var challengeData: UserThisApp
    /**
     * Position inside a 15-question cycle. getQuestion switches level at 0, 5 and 10.
     */
    private var countQuestion = 0
    private lateinit var runnable: Runnable
    private lateinit var handler: Handler
    var arrayButton: ArrayList<Button>? = null
    /**
     * The owner's score (One) and the opponent's score (Two). Each answer adds 1 if correct and
     * subtracts 1 if wrong, so scores can go negative.
     */
    var degreeChallengeOne = 0
    var degreeChallengeTwo = 0
    private var timer: CountDownTimer? = null
    private var timeOut: Long = 0
    private var unitTime: Long = 0
    /**
     * The last answer's text and whether it matched a4. answer stays empty until the first answer,
     * so showWhoAnswer prints nothing before then.
     */
    private var typeAnswer = true
    private var answer = ""
    /**
     * Decides whose score onClick changes. The Runnable sets it to false just before its synthetic
     * click, and setQuestionOrTestEndChallenge sets it back to true.
     */
    var answerByI = true
    /**
     * Bonus added to the stored degree only on a win. For example, difficulty 1 runs the loop in
     * onCreate four times (4, 3, 2, 1), while difficulty 4 runs it once.
     */
    private var countDegreeIfCurrent = 0f
    lateinit var dialogEndChallenge: DialogFragment
    /**
     * Blocks a second exit dialog. Only the dialog's cancel button sets it back to true.
     */
    private var dialogExitIsHiding = true
    private val sharedPreferences by lazy { getSharedPreferences("challenge_app", MODE_PRIVATE) }
    private var timestampPrimary = ""
    private val SPACE_BETWEEN_ADS = 2

    var difficult = 1
    private val countPlayVirtualPlay
        get() = sharedPreferences.getInt(SplashScreen.KEY_COUNT_PLAY_VIRSUAL, 1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyAds.getAds(this)
        createHandlerAndRunnable()
        setContentView(R.layout.activity_question_two_player_online)
        MyAds.getAds(this).loadInterstitialAd()
        SplashScreen.changeDecor(window)
        showDialogWait()
        findViewById<LottieAnimationView>(R.id.lot_time_out).speed = 0.7f
        // Must run before the bonus loop and setDifficult, since both read difficult.
        getExtra()
        // one bonus step for each level from 4 down to the chosen difficulty
        for (i in 4 downTo difficult) {
            countDegreeIfCurrent += SplashScreen.COUNT_DEGREE_FOR_PLAY_ONLINE_OR_BTN_HELP
        }
        setDifficult()
        arrayButton = ArrayList()
        SplashScreen.inflateButton(
            this, arrayButton!!,
            findViewById<LinearLayout>(R.id.layout_button_answer_two_player_online)
        )
        setEnabledButton(false)
        putDetailsForChallenge()
        arrayAllQuestion = ArrayList()
        arrayThisLevelQuestion = ArrayList()
        // The timer has to exist before the first question, because putQuestionAndAnswer only
        // calls start() on it.
        createTimer()
        setQuestionOrTestEndChallenge()

    }

    private fun createHandlerAndRunnable() {
        // Built in onCreate, so it posts to the main thread's looper. The Runnable then leaves for
        // a background thread and comes back through runOnUiThread.
        handler = Handler()
        runnable = Runnable {
            // The question this answer is for; a tap or a time-out in the meantime closes it.
            val question = arrayThisLevelQuestion.size
            tryRunCodeWhenBackInternet {
                runOnUiThread {
                    if (question != arrayThisLevelQuestion.size || !arrayButton!![0].isEnabled)
                        return@runOnUiThread
                    val indexShift = getIndexShift()
                    // arrayAnswer holds a4 first, so index 0 is the correct answer.
                    // nextInt(difficult) spreads the pick over the first difficult choices, and
                    // the negative shift moves it toward 0. For example, difficulty 4 gives 0..3
                    // plus -1 or -2, so -2..2, and negatives count as correct.
                    val index =  Random.nextInt(difficult) + indexShift
                    // Clamping to 0 turns every negative pick into the correct answer, so a lower
                    // shift makes the opponent more accurate.
                    val realIndex = if (index < 0) 0 else index
                    val text = arrayAnswer[realIndex]
                    // The chosen text must be on some button. If none shows it, the opponent skips
                    // this question and only the player or the timer can close it.
                    var isTextEmpty = true
                    arrayButton!!.forEach {
                        if (it.text == text)
                            isTextEmpty = false
                    }
                    if (isTextEmpty)
                        return@runOnUiThread
                    // The new Button is not part of the layout and only carries the text. Clearing
                    // answerByI first makes onClick score the opponent.
                    answerByI = false
                    onClick(Button(this@QuestionVRTwoPlayerOnline).apply { this.text = text })
                }
            }
        }
    }

    /**
     * Difficulty 1: nextInt(1, 12) gives 1..11, and only 6 is a multiple of 6, so the shift is 1
     * (index 1, a3, wrong) one time in 11. Difficulty 2: index is -1, 0, 0 or 1, so three of the
     * four outcomes are correct.
     */
    fun getIndexShift() = when (difficult) {
        1 -> {
            if (Random.nextInt(1, 12) % 6 == 0) 1
            else 0
        }
        2 -> {
            if (Random.nextBoolean()) -1 else 0
        }
        // The shift is -2 when the draw from 1..10 is 3, 6 or 9, or when the coin is true: 0.3 +
        // 0.7 × 0.5 = 0.65. With -2, every index from nextInt(3) lands at or below 0. With -1, two
        // of the three indexes do.
        3 -> {
            if (Random.nextInt(1, 11) % 3 == 0 || Random.nextBoolean())
                -2
            else -1
        }
        else -> {
            if (Random.nextBoolean()) -1 else -2
        }
    }

    private fun setDifficult() {
        // Upper bound in ms for the opponent's delay: 3000 for difficulty 1, then 4000, 6000 and
        // 8000 for difficulties 2 to 4.
        unitTime = difficult * 2000L
        if (difficult == 1)
            unitTime += 1000L
    }

    override fun onStop() {
        handler.removeCallbacks(runnable)
        // Clearing isContinue makes any background waiting thread drop its action and stops the
        // timer callbacks. finish() means leaving the screen ends the match for good.
        isContinue = false
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        finish()
        super.onStop()
    }

    private fun getExtra() {
        // Defaults to 0 when the extra is absent.
        timestampPrimary = intent.getLongExtra(SplashScreen.EXTRA_TIME_STAMP, 0L).toString()
        challengeData =
            intent.getSerializableExtra("extraCountry") as UserThisApp
        challengeOwnerDevice = SplashScreen.getUser(this)
        // Throws if the extra is missing or not numeric.
        difficult = intent.getStringExtra("difficult_challenge_online")!!.toInt()
    }

    private fun setQuestionOrTestEndChallenge() {
        // Pauses 0..999 ms before the result or next question appears, and then waits for internet
        // before touching the UI.
        handler.postDelayed({
            tryRunCodeWhenBackInternet {
                runOnUiThread {
                    // Reports the previous answer before the scores and the next question change.
                    showWhoAnswer()
                    dialogWait!!.dismiss()
                    answerByI = true
                    setDegreeChallenge()
                    // For example, scores 3 and 0 differ by 3 and end the match, while 2 and 0 let
                    // it continue.
                    val degreeChallenge = Math.abs(degreeChallengeOne - degreeChallengeTwo)
                    if (degreeChallenge > 2) {//difference of more than two degrees
                        endChallenge()
                        MyAds.getAds(this).showInterstitialAd(this::class.java.name, SPACE_BETWEEN_ADS)
                    } else {
                        arrayThisLevelQuestion.add(getQuestion())
                        val question = arrayThisLevelQuestion[arrayThisLevelQuestion.size - 1]
                        addAnswerToArrayList(question)
                        putQuestionAndAnswer(question)
                        MyAds.getAds(this).loadInterstitialAd()
                    }
                }
            }
        }, Random.nextInt(1000).toLong())
    }

    /**
     * Reversed so index 0 is a4, the answer onClick treats as correct. The opponent Runnable
     * relies on this order.
     */
    fun addAnswerToArrayList(q: Question) {
        arrayAnswer = ArrayList()
        arrayAnswer.add(q.a4)
        arrayAnswer.add(q.a3)
        arrayAnswer.add(q.a2)
        arrayAnswer.add(q.a1)
    }

    fun showWhoAnswer() {
        if (answer.isNotEmpty()){
            val resultAnswer = getString(if (typeAnswer) R.string.correct_answer else R.string.wrong_answer)
            // Names the player with a fixed literal when answerByI is true, and otherwise uses the
            // opponent's name.
            SplashScreen.showMessage(this,"${getString(R.string.answer_by)} : { $answer } ${if (answerByI) "انت" else challengeData.name} $resultAnswer")
        }
    }

    /**
     * In each cycle of 15 questions, questions 1–5 come from level 1, 6–10 from level 2 and 11–15
     * from level 3. Each level switch reloads the pool and clears the used indices. Since
     * getRandomNumber keeps drawing until it finds an unused index, each level's pool must hold at
     * least five questions.
     */
    fun getQuestion(): Question {
        if (countQuestion == 15) {
            arrayRandomQuestion = ArrayList()
            countQuestion = 0
        }
        when (countQuestion) {
            0 -> addQuestionToArrayList(1)
            5 -> addQuestionToArrayList(2)
            10 -> addQuestionToArrayList(3)
        }
        countQuestion++
        return arrayAllQuestion[getRandomNumber(arrayRandomQuestion, arrayAllQuestion.size)]
    }

    private fun addQuestionToArrayList(level: Int) {
        arrayRandomQuestion = ArrayList()
        arrayAllQuestion = OperatorWithQuestions.getInstance(this@QuestionVRTwoPlayerOnline)
            .getQuestions(level)
    }

    /**
     * Rejection sampling: it draws until it finds an index not yet in arrayRandom, then records
     * it. If every index below size is already used, the loop never ends.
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

    fun endChallenge() {
        dialogEndChallenge =
            if (degreeChallengeOne > degreeChallengeTwo) {
                DialogEndChallengeOnlineCurrent.getDialog(
                    challengeOwnerDevice,
                    challengeData,
                    plusYourDegreeAndReturn(),
                    degreeChallengeOne,
                    degreeChallengeTwo,
                    false,
                    countDegreeIfCurrent
                )
            } else {
                DialogEndChallengeOnlineWorn.getDialog(
                    challengeData,
                    challengeOwnerDevice,
                    getDegreeForApp(),
                    degreeChallengeOne,
                    degreeChallengeTwo,
                    false
                )
            }
        dialogEndChallenge.show(supportFragmentManager, null)
    }

    fun putQuestionAndAnswer(question: Question) {
        val arrayChangeIndexAnswer = ArrayList<Int>()
        findViewById<TextView>(R.id.text_show_question_tow_player_online).text = question.q
        // Four draws on a fresh list give a permutation of 0..3, so each answer lands on a
        // different button in random order.
        arrayButton!![getRandomNumber(arrayChangeIndexAnswer, 4)].text = question.a1
        arrayButton!![getRandomNumber(arrayChangeIndexAnswer, 4)].text = question.a2
        arrayButton!![getRandomNumber(arrayChangeIndexAnswer, 4)].text = question.a3
        arrayButton!![getRandomNumber(arrayChangeIndexAnswer, 4)].text = question.a4
        // The buttons stay disabled for these 1500 ms. Timer, animation, opponent delay and the
        // player's chance to answer therefore all start together.
        handler.postDelayed({
            findViewById<LottieAnimationView>(R.id.lot_time_out).playAnimation()
            timer?.start()
            // The delay is drawn from difficult*400 up to, but not including, unitTime. For
            // example, difficulty 1 gives 400..2999 ms and difficulty 4 gives 1600..7999 ms.
            handler.postDelayed(runnable,Random.nextInt(difficult * 400,unitTime.toInt()).toLong())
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
        // Real taps and the opponent's synthetic button both arrive here. Cancelling the other
        // pending source and disabling the buttons lets only one answer close each question.
        handler.removeCallbacks(runnable)
        stopTimer()
        setEnabledButton(false)
        showDialogWait()
        findViewById<TextView>(R.id.text_show_time_out).text = 15.toString()
        answer = (v as Button).text.toString()
        // Correctness is decided by comparing text against a4. Buttons showing the same text are
        // indistinguishable.
        typeAnswer =
            answer == arrayThisLevelQuestion[arrayThisLevelQuestion.size - 1].a4
        if (answerByI) {
            degreeChallengeOne = if (typeAnswer)
                degreeChallengeOne + 1 else degreeChallengeOne - 1
        } else
            degreeChallengeTwo = if (typeAnswer)
                degreeChallengeTwo + 1 else degreeChallengeTwo - 1
        setQuestionOrTestEndChallenge()
    }

    private fun stopTimer() {
        findViewById<LottieAnimationView>(R.id.lot_time_out).apply {
            // Starting and then pausing the animation freezes it. The countdown text goes back to
            // white after it may have turned red.
            playAnimation()
            pauseAnimation()
        }
        findViewById<TextView>(R.id.text_show_time_out).apply {
            setTextColor(Color.WHITE)
            text = 15.toString()
        }
        timer?.cancel()
    }

    private fun setEnabledButton(b: Boolean) {
        arrayButton!!.forEach {
            it.isEnabled = b
        }
    }

    private val sharedPreferencesEditor
        get() = sharedPreferences.edit()


    /**
     * The stored overall degree, with 15 as the default when nothing has been saved yet.
     */
    fun getDegreeForApp() = sharedPreferences.getFloat("degree", 15.0f)

    /**
     * Called only on a win. commit() writes synchronously, so the re-read returns the new total.
     */
    private fun plusYourDegreeAndReturn(plus: Float = SplashScreen.COUNT_DEGREE_FOR_PLAY_ONLINE_OR_BTN_HELP + countDegreeIfCurrent): Float {
        sharedPreferencesEditor.putFloat("degree",getDegreeForApp() + plus).commit()
        return getDegreeForApp()
    }

    /**
     * Read by the background threads started in tryRunCodeWhenBackInternet and written on the UI
     * thread.
     */
    @Volatile
    private var isContinue = true
    private fun createTimer() {
        // Counts 16 s with 1-second ticks. If no answer cancels it, onFinish ends the whole match
        // rather than just the question.
        timer = object : CountDownTimer(16000L, 1000L) {
            override fun onFinish() {
                if (isContinue) {
                    setEnabledButton(false)
                    MyAds.getAds(this@QuestionVRTwoPlayerOnline).showInterstitialAd(this::class.java.name, SPACE_BETWEEN_ADS)
                    DialogTimeOutForChallengeOnline.getDialog(getDegreeForApp(), challengeOwnerDevice)
                        .show(supportFragmentManager, null)
                    isContinue = false
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                if (isContinue) {
                    // For example, 9500 ms remaining gives 9 - 1 = 8 on screen. The text turns red
                    // once the displayed value reaches 3.
                    timeOut = (millisUntilFinished / 1000) - 1
                    SplashScreen.playSound(this@QuestionVRTwoPlayerOnline, R.raw.tick)
                    if (timeOut == 3L)
                        findViewById<TextView>(R.id.text_show_time_out).setTextColor(Color.RED)
                    findViewById<TextView>(R.id.text_show_time_out).text = timeOut.toString()
                }
            }
        }
    }

    override fun onBackPressed() {
        // super is never called, so Back only opens the exit dialog. Leaving goes through that
        // dialog's buttons.
        if (dialogExitIsHiding) {
            dialogExitIsHiding = false
            DialogExitFromChallenge.getDialog().show(supportFragmentManager, null)
        }
    }

    override fun onClickButton(v: View?) {
        when (v?.id) {
            R.id.button_friend_challenge_dialog_after_challenge_end_no_time_response_online -> finish()
            R.id.image_add_friend -> {
                // A request that failed for want of internet left the waits cancelled; a new tap
                // tries again.
                isContinue = true
                showDialogWait(KEY_WAIT_FROM_REQUEST_FRIEND)
                // After 0..2999 ms and a wait for internet, hides the add-friend icon in the end
                // dialog. This requires dialogEndChallenge to have been shown.
                handler.postDelayed({
                    tryRunCodeWhenBackInternet {
                        runOnUiThread {
                            dialogWait!!.dismiss()
                            dialogEndChallenge.view!!.findViewById<ImageView>(R.id.image_add_friend).visibility =
                                View.GONE
                            DialogShowMessage.showMessage("تم ارسال طلب الصداقة")
                                .show(supportFragmentManager, null)
                        }
                    }
                }, Random.nextInt(3000).toLong())
            }
            R.id.button_exit_dialog_exit_challenge, R.id.btn_exit -> finish()
            R.id.button_cancel_dialog_exit_challenge -> dialogExitIsHiding = true
        }
    }

    var dialogWait: DialogWait? = null
    private fun showDialogWait(from: Int? = null) {
        // Dismisses any earlier wait dialog so only one is on screen. from is passed back to
        // onTimeWaitEnd when the 10000 ms run out.
        dialogWait?.dismiss()
        dialogWait =
            DialogWait.getDialog(false, this, 10000L, from)
        dialogWait!!.show(supportFragmentManager, null)
    }

    /**
     * A non-null origin marks the friend-request wait. Match waits pass null.
     */
    private val KEY_WAIT_FROM_REQUEST_FRIEND = 0
    private fun isNotFoundInternet() = !SplashScreen.checkFoundInternet(this)
    private fun isFoundInternet() = SplashScreen.checkFoundInternet(this)

    /**
     * Each call starts a new thread that polls once a second. action runs on that background
     * thread, which is why callers wrap UI work in runOnUiThread. Clearing isContinue ends the
     * loop and the action is dropped.
     */
    fun tryRunCodeWhenBackInternet(action: () -> Unit) {
        Thread {
            while (isNotFoundInternet()&&isContinue) {
                Thread.sleep(1000L)
            }
            if (isContinue)
                action()
        }.start()
    }

    override fun onTimeWaitEnd(from: Int?) {
        // Stops all pending waits before picking a dialog by origin: null means the match got no
        // response, and any other value means the friend request failed.
        isContinue = false
        try {
            if (from == null)
                DialogAfterChallengeEndTimeNoResponseOnline.getDialog(
                    getDegreeForApp(),
                    challengeData,
                    this
                ).show(supportFragmentManager, null)
            else {
                DialogShowMessage.showMessage("فشل ارسال طلب الصداقة \n الرجاء التاكد من جودة الانترنت لديك")
                    .show(supportFragmentManager, null)
            }
        } catch (e: Exception) {
        }
    }

}
