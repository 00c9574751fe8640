/*
 * Runs a timed, single-player, offline quiz of up to 15 questions whose answers are shuffled onto
 * four buttons, with harder question sets from question 7 and question 12. A countdown timer is
 * restarted for each question, and each answer click cancels it. The score from the current run is
 * held in levelDegree. Winning adds all of it to the saved total in shared preferences, while a
 * wrong answer, a timeout or leaving mid-run adds only half. A persisted count of lost runs
 * decides when a rewarded ad is offered so the player can continue after a wrong answer; its
 * result returns through onCompleteShowRIAd.
 */
package com.dravezo.tahadiy.Activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.dravezo.anasmugally.MyAds
import com.dravezo.anasmugally.MyAppAd
import com.dravezo.anasmugally.MyInterface.OnCompleteShowRewardedInterstitialAdListener
import com.dravezo.tahadiy.DialogsFragment.DialogAfterAnswerCurrent
import com.dravezo.tahadiy.DialogsFragment.DialogAfterAnswerError
import com.dravezo.tahadiy.DialogsFragment.DialogEndChallengeOnPlayer
import com.dravezo.tahadiy.DialogsFragment.DialogExitFromChallenge
import com.dravezo.tahadiy.DialogsFragment.DialogNextQuestion
import com.dravezo.tahadiy.DialogsFragment.DialogStartPlayOnPlayerOffline
import com.dravezo.tahadiy.Encapsulation.Question
import com.dravezo.tahadiy.MyClasses.OperatorWithQuestions
import com.dravezo.tahadiy.MyInterface.OnButtonDialogClick
import com.dravezo.tahadiy.R
import kotlin.random.Random

/**
 * Acts as the click listener for the answer buttons and help buttons, as the dialog button
 * callback and as the listener for the rewarded-ad result, so all game events come back into this
 * one instance.
 */
class QuestionOnePlayerOffline : AppCompatActivity(), View.OnClickListener,
    OnButtonDialogClick, OnCompleteShowRewardedInterstitialAdListener {
    /**
     * Time per question in milliseconds: the "extra_time" extra times 5000, so extra 2 gives
     * 10000.
     */
    private var timeDown: Long = 0

    /**
     * Number of the question now on screen. It goes up in setQuestion, is reset to 0 when a run
     * ends, and is stepped back before a question is replaced so that setQuestion's increment
     * keeps the same number.
     */
    private var countQuestion = 0
    /**
     * Indices into arrayQuestion already asked in this question set, so a question does not repeat
     * until the set is reloaded.
     */
    private var arrayRandomQuestion: ArrayList<Int>?=null
    /**
     * Score earned in the current run and not yet added to appDegree.
     */
    private var levelDegree=0f;
    /**
     * Gain from the latest correct answer, which grows by summation with each correct answer in a
     * row.
     */
    private var degreeSize=0f
    private var countDownTimer: CountDownTimer?=null
    private var countDownTimer3:CountDownTimer?=null
    private var arrayQuestion: ArrayList<Question>?=null
    /**
     * A run is won when the answer to question number 15 is correct.
     */
    private val COUNT_QUESTION_TO_END = 15;
    private var question: Question?=null

    private var arrayButton: ArrayList<Button>?=null
    /**
     * Number of lost runs needed before a rewarded ad is offered after a wrong answer;
     * setCountPlay never stores more than this.
     */
    private val SPACE_BETWEEN_REWARDED_INTERSTITIAL_AD = 3 ;
    private var countPlay = 3
    /**
     * True until the rewarded ad has been used once in the current run, which limits it to one use
     * per run.
     */
    private var thisLevelNotShowRI = true



    private val SPACE_BETWEEN_ADS = 4;
    private var myAppAds: Array<MyAppAd>?=null

    /**
     * Saved total score, read from preferences at start-up with 15 as the default.
     */
    var appDegree = 10f
    /**
     * Step by which degreeSize grows. It is set from the time extra, and the 2 stays only when the
     * extra is not 1, 2 or 3.
     */
    private var summation = 2F ;

    private fun getTextBodyForDialogNewAnswer(): String {
        // Remaining count includes the question being replaced. For example, a wrong answer on
        // question 5 gives 15 - 5 + 1 = 11.
        return "شاهد اعلان للاستمرار\n يمكنك مشاهدة اعلان ومواصلة التحدي حتى الفوز " +
                "يتبقى لديك " +
                (COUNT_QUESTION_TO_END - countQuestion + 1) + " سؤال/اسئلة حتى الفوز"
    }

    private fun getCountPlay(): Int {
        // Defaults to the threshold, so with no stored value the first wrong answer can already
        // offer a rewarded ad.
        return sharedPreferences.getInt("count_play_in_level", SPACE_BETWEEN_REWARDED_INTERSTITIAL_AD)
    }

    private fun setCountPlay(value: Int) {
        // Larger values are dropped rather than stored, so the count stays at 3 once it gets
        // there.
        if (value > SPACE_BETWEEN_REWARDED_INTERSTITIAL_AD) {
            return
        }
        getSharedPreferencesEditor().putInt("count_play_in_level", value).apply()
        countPlay = value
    }

    private val sharedPreferences: SharedPreferences by lazy {
        getSharedPreferences("challenge_app", Context.MODE_PRIVATE)
    }
    internal fun getSharedPreferencesEditor(): SharedPreferences.Editor {
        return sharedPreferences.edit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyAds.getAds(this)

        setContentView(R.layout.activity_question_one_player_offline)
        MyAds.getAds(this).loadInterstitialAd()
            .loadRewardedInterstitialAd();
        inflateTimeAndDegree()

        createTimer()
        showDialog(null)
        arrayQuestion = ArrayList()
        inflateButton()
        // The empty list set just above is needed because addQuestionToArrayList clears the old
        // list before replacing it. Questions load here, before the start dialog's button can call
        // setQuestion.
        addQuestionToArrayList(1)
    }

    private fun createTimer() {
        findViewById<TextView>(R.id.text_show_time_out).text = (timeDown / 1000).toString()

        // Runs two seconds longer than timeDown and ticks once a second, and onTick shows one less
        // than the whole seconds left.
        countDownTimer = object : CountDownTimer(timeDown + 2000, 1000) {
            override fun onFinish() {
                try {
                    // A timeout counts as a lost run, like a wrong answer in endPlay.
                    setCountPlay(getCountPlay() + 1)
                    thisLevelNotShowRI = true;
                    countQuestion = 0
                    findViewById<TextView>(R.id.text_show_time_out).text = ""
                    showDialogAfterAnswerError(getString(R.string.time_out))

                    MyAds.getAds(this@QuestionOnePlayerOffline)
                        .showInterstitialAd(this::class.java.name, SPACE_BETWEEN_ADS)
                } catch (e: Exception) {
                    // If any step above throws, half of the run's score is still banked and the
                    // activity closes instead of showing the dialog.
                    saveHalfDegree()
                    finish()
                }


            }

            override fun onTick(millisUntilFinished: Long) {
                // For example, 4500 ms left gives 4 - 1 = 3, which turns the text red and hands
                // the ticking sound to countDownTimer3.
                val millis = (millisUntilFinished / 1000) - 1
                if (millis > 3) {
                    SplashScreen.playSound(this@QuestionOnePlayerOffline, R.raw.tick);
                } else if (millis == 3L) {
                    findViewById<TextView>(R.id.text_show_time_out).setTextColor(Color.RED)
                    countDownTimer3!!.start()
                }
                findViewById<TextView>(R.id.text_show_time_out).text = millis.toString()
            }
        }
        // Plays a tick every 300 ms for the last 3.5 seconds, giving a faster ticking sound near
        // the end; the main timer plays no sound once its value is at 3 or below.
        countDownTimer3 = object : CountDownTimer(3500, 300) {
            override fun onTick(millisUntilFinished: Long) {
                SplashScreen.playSound(this@QuestionOnePlayerOffline, R.raw.tick);
            }

            override fun onFinish() {

            }

        }

    }
    override fun onDestroy() {
        // Stops both timers so their callbacks cannot touch views or show dialogs after the
        // activity is destroyed.
        countDownTimer?.cancel()
        countDownTimer3?.cancel()
        super.onDestroy()
    }

    private fun saveHalfDegree() {
        // Banks half of the run's score. For example, levelDegree 1.8 adds 0.9 to appDegree.
        appDegree += (levelDegree / 2)
        getSharedPreferencesEditor().putFloat("degree",appDegree).apply()
    }

    private fun inflateTimeAndDegree() {
        // Extra 1 gives the shortest time and the biggest step with faster animation, and 3 gives
        // the longest time and the smallest step with slower animation.
        when (intent.getIntExtra("extra_time", 0)) {
            1 -> {
                summation =.3F
                findViewById<LottieAnimationView>(R.id.lot_time_out).speed=1.8F
            }
            2 -> {
                summation =.2F
            }
            3 -> {
                summation =.1F
                findViewById<LottieAnimationView>(R.id.lot_time_out).speed=.7F
            }

        }
        timeDown =(intent.getIntExtra("extra_time",0) *5000).toLong()

        appDegree = sharedPreferences.getFloat("degree",15f)
        putDegrees()
    }

    internal fun putDegrees() {
        // Shows the total including unbanked points, and the run's gain on its own.
        findViewById<TextView>(R.id.text_degree).text =SplashScreen.cutDegree(appDegree+ levelDegree)
        findViewById<TextView>(R.id.text_degree_plus).text =
            SplashScreen.cutDegree(levelDegree);
    }


    private fun showDialog(onButtonExit: OnButtonDialogClick?) {
        // Starting play restarts question tracking, restores both help buttons and asks the first
        // question. The exit callback is null on first launch and closes the activity when the
        // dialog is shown again after the player stops.
        DialogStartPlayOnPlayerOffline.getDialog(object : OnButtonDialogClick {
            override fun onClickButton(v: View?) {
                arrayRandomQuestion = ArrayList()
                tryPlay()
                setQuestion()
            }
        }, onButtonExit, summation).show(supportFragmentManager, null)

    }


    fun setQuestion() {
        findViewById<TextView>(R.id.text_show_time_out).setTextColor(Color.WHITE)
        // Re-enables buttons that the remove-two help disabled for the previous question.
        arrayButton!!.forEach { it.isEnabled = true }
        ++countQuestion;
        findViewById<LottieAnimationView>(R.id.lot_time_out).playAnimation();
        countDownTimer!!.start()

        // A new empty list each time, so the four draws below give each of the four button
        // positions exactly once.
        var arrayRandom = ArrayList<Int>()

        // A question can only be drawn while fewer indices are used than the list holds, because
        // getRandomNumber returns only on an index not yet used.
        question = arrayQuestion!![getRandomNumber(
            arrayRandomQuestion!!,
            arrayQuestion!!.size
        )]


        findViewById<TextView>(R.id.text_show_question).text = question!!.q

        // answers are placed on the buttons in random order
        arrayButton!![getRandomNumber(arrayRandom, 4)].text = question!!.a1
        arrayButton!![getRandomNumber(arrayRandom, 4)].text = question!!.a2
        arrayButton!![getRandomNumber(arrayRandom, 4)].text = question!!.a3
        arrayButton!![getRandomNumber(arrayRandom, 4)].text = question!!.a4


    }

    /**
     * Draws numbers in 0 until random until it gets one not in arrayRandom, records it and returns
     * it. For example, with [2, 0] used and random 4, it retries until it gets 1 or 3.
     */
    private fun getRandomNumber(arrayRandom: ArrayList<Int>, random: Int): Int {
        while (true) {
            val numberRandom = Random.nextInt(random)
            if (!arrayRandom.contains(numberRandom)) {
                arrayRandom.add(numberRandom)
                return numberRandom
            }
        }

    }

    private fun inflateButton() {
        arrayButton = ArrayList()
        for (i in 0..3) {
            val button = layoutInflater.inflate(R.layout.view_button, null) as Button
            button.setOnClickListener(this)
            arrayButton!!.add(button)
            // A height of 0 with weight 1 makes the four buttons share the column's height
            // equally.
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0
            )
            layoutParams.weight = 1F
            layoutParams.setMargins(20, 10, 20, 10)
            findViewById<LinearLayout>(R.id.layout_button_answer).addView(button, layoutParams)
        }
    }

    /**
     * Any level change also resets the used indices, because the indices refer to the list being
     * replaced.
     */
    internal fun addQuestionToArrayList(level: Int) {
        MyAds.getAds(this)
            .loadInterstitialAd()
            .loadRewardedInterstitialAd();

        arrayRandomQuestion = ArrayList()
        arrayQuestion!!.clear()
        arrayQuestion =OperatorWithQuestions.getInstance(this).getQuestions(level)

    }

    override fun onBackPressed() {
        // Shows only one exit dialog at a time. The flag is set back only when that dialog's
        // cancel button reaches onClickButton, and back never closes the activity directly.
        if (dialogExitIsHiding) {
            dialogExitIsHiding=false;
            DialogExitFromChallenge.getDialog().show(supportFragmentManager, null)
        }


    }

    override fun onClick(v: View?) {

        if (v is Button) {


            // Freezes the question as answered, with the timer dimmed and stopped, so a timeout
            // cannot fire after the answer.
            findViewById<TextView>(R.id.text_show_time_out).setTextColor(Color.parseColor("#E1DBDB"))
            findViewById<LottieAnimationView>(R.id.lot_time_out).pauseAnimation();
             countDownTimer!!.cancel()
             countDownTimer3!!.cancel()
            // a4 always holds the correct answer, and setQuestion only moves it to a random
            // button.
            if (v.text == question!!.a4) {
                // every further correct answer in a row is worth more
                degreeSize += summation
                // With summation 0.3, three correct answers in a row give gains of 0.3, 0.6 and
                // 0.9, so levelDegree reaches 1.8.
                levelDegree += degreeSize
                        if (countQuestion == COUNT_QUESTION_TO_END) {
                            putDegrees()
                            showDialogEndChallenge()
                            return;
                        }
                    showDialogAfterAnswerOk()
                    putDegrees()
                } else {
                // The rewarded ad is offered only once per run, after enough lost runs, and never
                // on the last question.
                if (thisLevelNotShowRI && getCountPlay() >= SPACE_BETWEEN_REWARDED_INTERSTITIAL_AD
                    && countQuestion < COUNT_QUESTION_TO_END) {
                    if (MyAds.getAds(this@QuestionOnePlayerOffline)
                            .showRewardedInterstitialAdIfIsFree("اجابة خاطئة",
                                getTextBodyForDialogNewAnswer())) {
                        // The ad is showing, so the outcome is left to onCompleteShowRIAd.
                        return
                    }
                }
                endPlay()
            }

        } else {
            // Any other clicked view is treated as the swap-question help.
            if (v!! == findViewById<RelativeLayout>(R.id.lay_help_delete_two_answer)) {
                findViewById<ImageView>(R.id.image_delete_two_answer).visibility = View.GONE
                findViewById<LottieAnimationView>(R.id.lot_delete_two_answer).visibility =
                    View.VISIBLE
                findViewById<LottieAnimationView>(R.id.lot_delete_two_answer).playAnimation()
                // Each help removes its own listener so it works once per run until tryPlay
                // restores it.
                helpDeleteTwoAnswer()
                findViewById<RelativeLayout>(R.id.lay_help_delete_two_answer).setOnClickListener(
                    null
                )
            } else {

                findViewById<ImageView>(R.id.image_swap_answer).visibility = View.GONE
                findViewById<LottieAnimationView>(R.id.lot_swap_answer).visibility =
                    View.VISIBLE
                findViewById<LottieAnimationView>(R.id.lot_swap_answer).playAnimation()
                // Offsets the increment in setQuestion, so swapping does not use up a question
                // number.
                --countQuestion
                countDownTimer!!.cancel()
                countDownTimer3!!.cancel()

                setQuestion()
                findViewById<RelativeLayout>(R.id.lay_help_swap_answer).setOnClickListener(null)
            }

        }

    }


    private fun endPlay() {
        // Records a lost run for the rewarded-ad threshold and resets the run before showing why
        // it ended.
        setCountPlay(getCountPlay() + 1)
        thisLevelNotShowRI = true;
        countQuestion = 0
        MyAds.getAds(this).showInterstitialAd(this::class.java.name,SPACE_BETWEEN_ADS)

        showDialogAfterAnswerError(getString(R.string.wrong_answer))
    }

    private fun showDialogEndChallenge() {
        // A completed run banks the whole levelDegree, unlike the half kept on a loss.
        appDegree += levelDegree;
        getSharedPreferencesEditor().putFloat("degree",appDegree).apply()
        DialogEndChallengeOnPlayer.getDialog(object : OnButtonDialogClick {
            override fun onClickButton(v: View?) {
                // Playing again starts a new run from the easiest question set with the run's
                // score cleared.
                countQuestion = 0
                degreeSize=0f;
                levelDegree=0f
                putDegrees()
                addQuestionToArrayList(1)
                tryPlay()
                setQuestion()
            }
        }, object : OnButtonDialogClick {
            override fun onClickButton(v: View?) {
                finish()
            }
        }, levelDegree, appDegree).show(supportFragmentManager, null)
        MyAds.getAds(this)
            .showInterstitialAd(this::class.java.name,SPACE_BETWEEN_ADS)

    }

    /**
     * Disables two random enabled buttons that do not hold the correct answer. The loop ends
     * because three such buttons are enabled after setQuestion.
     */
    private fun helpDeleteTwoAnswer() {
        var count = 0;
        while (count < 2) {
            var numberRandom = Random.nextInt(4)
            arrayButton!![numberRandom].let { button ->
                if (button.isEnabled && button.text != question!!.a4) {
                    button.isEnabled = false;
                    ++count;
                }
            }
        }


    }

    private fun showDialogAfterAnswerError(typeWorn: String) {

        // The retry button starts a new run at level 1 with both helps restored.
        DialogAfterAnswerError.getDialog(object : OnButtonDialogClick {
            override fun onClickButton(v: View?) {
                addQuestionToArrayList(1)
                tryPlay()
                arrayRandomQuestion!!.clear()
                setQuestion()
            }
        }, object : OnButtonDialogClick {
            override fun onClickButton(v: View?) {
                finish()
            }
        }, question!!.a4, typeWorn, levelDegree).show(supportFragmentManager, "")
        // Half the run's score is banked, then the run's score is cleared.
        saveHalfDegree()
        degreeSize=0f;
        levelDegree=0f
        putDegrees()

    }
    private fun showDialogAfterAnswerOk() {
        // Continuing may first switch the question set, then asks the next question.
        DialogAfterAnswerCurrent.getDialog(object : OnButtonDialogClick {
            override fun onClickButton(v: View?) {
                testChangeQuestionDifficult()
                setQuestion()
            }
        }, object : OnButtonDialogClick {
            // Stopping banks the whole run's score and goes back to the start dialog. The exit
            // button on that dialog closes the activity.
            override fun onClickButton(v: View?) {
                MyAds.getAds(this@QuestionOnePlayerOffline)
                    .showInterstitialAd(this::class.java.name,SPACE_BETWEEN_ADS)
                tryPlay()
                countQuestion = 0
                addQuestionToArrayList(1)
                appDegree += levelDegree;
                getSharedPreferencesEditor().putFloat("degree",appDegree).apply()
                degreeSize=0f;
                levelDegree=0f
                putDegrees()
                showDialog(object : OnButtonDialogClick {
                    override fun onClickButton(v: View?) {
                        finish()
                    }

                })

            }
        }, levelDegree, levelDegree + appDegree, degreeSize + summation,countQuestion).show(supportFragmentManager,null)
    }


    private fun testChangeQuestionDifficult() {

        // Called after a correct answer, so questions 7 to 11 come from level 2 and questions 12
        // to 15 from level 3.
        if (countQuestion == 6) {
            addQuestionToArrayList(2)
        } else if (countQuestion == 11) {
            addQuestionToArrayList(3)
        }
    }

    internal fun tryPlay() {
        // Brings back both help buttons, with listeners, icons visible and animations hidden, for
        // a new run.
        findViewById<RelativeLayout>(R.id.lay_help_delete_two_answer).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.lay_help_swap_answer).setOnClickListener(this)
        findViewById<LottieAnimationView>(R.id.lot_delete_two_answer).visibility = View.GONE
        findViewById<ImageView>(R.id.image_delete_two_answer).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.lay_help_swap_answer).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.lay_help_delete_two_answer).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.lot_swap_answer).visibility = View.GONE
        findViewById<ImageView>(R.id.image_swap_answer).visibility = View.VISIBLE

    }


    /**
     * True while no exit dialog is open.
     */
    private var dialogExitIsHiding = true;
    /**
     * Gets dialog button clicks by view id: the exit dialog's cancel button only allows the dialog
     * to be shown again, and any other button banks half the run's score, stops the timers and
     * closes the activity.
     */
    override fun onClickButton(v: View?) {


        if (v!!.id == R.id.button_cancel_dialog_exit_challenge) {
            dialogExitIsHiding = true
        }else{
            saveHalfDegree()
            countDownTimer!!.cancel()
            countDownTimer3!!.cancel()
            finish()
        }
    }

    override fun onCompleteShowRIAd(showAd: Boolean) {

        // After a watched ad, continuing resets the lost-run count, uses up the run's one rewarded
        // ad and asks a new question under the same number.
        if (showAd) {
            DialogNextQuestion.getDialog(object : OnButtonDialogClick {
                override fun onClickButton(v: View?) {
                    setCountPlay(0)
                    thisLevelNotShowRI = false;
                    --countQuestion;
                    setQuestion()
                }
            }, levelDegree, levelDegree + appDegree, degreeSize + summation)
                .show(supportFragmentManager, null)
        } else {
            // endPlay's increment is dropped at the cap, and the count is then set to 2, so one
            // more lost run reaches 3 and a rewarded ad is offered again.
            endPlay()
            setCountPlay(SPACE_BETWEEN_REWARDED_INTERSTITIAL_AD-1)
        }

    }



}
