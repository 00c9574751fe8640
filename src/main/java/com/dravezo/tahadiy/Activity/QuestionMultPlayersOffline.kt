/*
 * Runs an offline pass-and-play quiz for several players on one device, driven by a chain of
 * dialogs. The player list comes from the intent. Each round, one question is drawn when the first
 * player's turn starts, and every player answers it in turn; index tracks whose turn it is and
 * countQuestion counts finished rounds. After the last player of a round answers, scores are
 * compared and trailing players move into arrayLosersPlayer. The flow then goes to a
 * between-question dialog, a loser dialog or the end dialog, and the end dialog's button restarts
 * through the start dialog, which recreates the per-game lists.
 */
package com.dravezo.tahadiy.Activity

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.dravezo.anasmugally.MyAds
import com.dravezo.tahadiy.DialogsFragment.DialogBetweenQuestion
import com.dravezo.tahadiy.DialogsFragment.DialogChallenges
import com.dravezo.tahadiy.DialogsFragment.DialogEndChallengeOffline
import com.dravezo.tahadiy.DialogsFragment.DialogExitFromChallenge
import com.dravezo.tahadiy.DialogsFragment.DialogLoserPlayers
import com.dravezo.tahadiy.DialogsFragment.DialogStartPlayMorePlayerOffline
import com.dravezo.tahadiy.Encapsulation.PlayerOffline
import com.dravezo.tahadiy.Encapsulation.Question
import com.dravezo.tahadiy.Encapsulation.QuestionAndAnswer
import com.dravezo.tahadiy.MyClasses.OperatorWithQuestions
import com.dravezo.tahadiy.MyInterface.OnButtonDialogClick
import com.dravezo.tahadiy.R

import kotlinx.android.synthetic.main.activity_question_mult_player_offline.*

import kotlin.random.Random

/**
 * Serves as click listener for the four answer buttons and both help images, and as the dialog
 * listener whose callback decides whether to leave the screen.
 */
class QuestionMultPlayersOffline : AppCompatActivity(), View.OnClickListener, OnButtonDialogClick {
    /**
     * Opened lazily from the private "challenge_app" preferences on first access.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        this.getSharedPreferences(
            "challenge_app",
            Context.MODE_PRIVATE
        )
    }
    /**
     * Eliminated players in elimination order; at game end it also receives the survivors last and
     * becomes the next game's player list.
     */
    private lateinit var arrayLosersPlayer: ArrayList<PlayerOffline>
    /**
     * Indices into arrayQuestion already asked, so getRandomNumber does not repeat a question
     * until this list is cleared.
     */
    private lateinit var arrayRandomQuestion: ArrayList<Int>
    private lateinit var arrayPlayers: ArrayList<PlayerOffline>
    private lateinit var arrayButton: ArrayList<Button>
    /**
     * How many entries at the tail of arrayLosersPlayer were added by the latest elimination
     * check.
     */
    private var countPlayerRemoving: Int = 0
    /**
     * True while the exit dialog is not on screen; it stops repeated back presses from stacking
     * several exit dialogs.
     */
    private var dialogExitIsHiding = true
    private lateinit var question: Question
    private lateinit var arrayQuestion: ArrayList<Question>
    private lateinit var arrayCountQuestion: ArrayList<String>
    /**
     * Number of completed rounds; it selects the label in arrayCountQuestion and the difficulty
     * level in setQuestion.
     */
    private var countQuestion: Int = 0
    /**
     * Position in arrayPlayers of the player whose turn it is; 0 marks the start of a round.
     */
    private var index = 0
    private val SPACE_BETWEEN_ADS = 1


    /**
     * Each access calls edit() again and so returns a fresh editor.
     */
    private val sharedPreferencesEditor: SharedPreferences.Editor
        get() = sharedPreferences.edit()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyAds.getAds(this).loadInterstitialAd()
        setContentView(R.layout.activity_question_mult_player_offline)

        ad_view_container.addView(MyAds.getAds(this).getAdView(ad_view_container))
        // Unchecked cast: the extra must be an ArrayList of PlayerOffline. deletePlayerDone later
        // shrinks this same list in place.
        arrayPlayers = intent.getSerializableExtra("extra_challenges_or_friend") as ArrayList<PlayerOffline>
        // The lateinit question, label and loser lists are only created when the user confirms
        // this dialog.
        showStartDialog()

        inflateButton()
        // Shows the first player before any turn starts.
        changeImageAndTextChallenge()




        image_delete_two_answer_two_player.setOnClickListener(this)
        image_swap_answer_two_player.setOnClickListener(this)

    }

    private fun changeImageAndTextChallenge() {
        val player = arrayPlayers[index]
        SplashScreen.changeImageChallenge(this, image_player, player.imageUser)
        text_name_player.text = player.nameUser
        text_degree_player.text = player.degForLevel.toString()

    }


    private fun inflateButton() {

        arrayButton = ArrayList()

        // Height 0 with weight 1 makes the four buttons share the container height equally.
        val param = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
        param.also {
            it.weight = 1f
            it.setMargins(20, 10, 20, 10)
        }

        for (i in 0..3) {
            val button = layoutInflater.inflate(R.layout.view_button, null) as Button
            button.setOnClickListener(this)
            arrayButton.add(button)
            layout_button_answer_two_player.addView(button, param)
        }
    }

    private fun addQuestionToArrayList(level: Int) {
        arrayQuestion.clear()
        arrayQuestion.addAll(OperatorWithQuestions.getInstance(this).getQuestions(level))
    }

    private fun showStartDialog() {
        val dialogClick = object : OnButtonDialogClick {
            override fun onClickButton(v: View?) {

                // A fresh set of lists for each game, so the restart path also gets cleared round
                // labels and losers.
                arrayRandomQuestion = ArrayList()
                arrayQuestion = ArrayList()
                arrayLosersPlayer = ArrayList()
                arrayCountQuestion = ArrayList()

                showDialogChallenges()


                // Static list on PlayerOffline that collects each asked question together with its
                // correct answer a4.
                PlayerOffline.arrayQuestion = ArrayList()
            }
        }

        DialogStartPlayMorePlayerOffline.getDialog(dialogClick, null, arrayPlayers)
            .show(supportFragmentManager, null)
    }

    private fun showDialogChallenges() {

        // Only the first player's turn opens a new round, so exactly one label is added per round.
        // With countQuestion 2 the list then holds three entries, and entry 2 is the label shown
        // to every player of that round.
        if (index == 0)
            arrayCountQuestion.add(getString(R.string.question) + " " + (countQuestion + 1))


        arrayPlayers[index].let {
            DialogChallenges.getDialog(
                it.imageUser, arrayCountQuestion[countQuestion], it.nameUser!!, object : OnButtonDialogClick {
                    override fun onClickButton(v: View?) {
                        // These run only after the turn dialog is confirmed, so the next player's
                        // help icons, question and name appear together.
                        setVisHelp()
                        setQuestion()
                        changeImageAndTextChallenge()
                    }


                })
                .show(supportFragmentManager, null)
        }

    }


    /**
     * The help flags hold View visibility constants and are copied straight onto the images; a
     * used help is stored as INVISIBLE.
     */
    private fun setVisHelp() {
        val player = arrayPlayers[index]
        image_swap_answer_two_player.visibility = player.helpSwap
        image_delete_two_answer_two_player.visibility = player.helpHalf
    }

    private fun setQuestion() {

        // Re-enables the buttons disabled by the previous answer or by the half help.
        for (bu in arrayButton)
            bu.isEnabled = true

        // A new question is drawn only for the first player, so later players in the round see the
        // same question and the same button order.
        if (index == 0) {
            MyAds.getAds(this).loadInterstitialAd()
            changeImageAndTextChallenge()
            val player = arrayPlayers[index]
            SplashScreen.changeImageChallenge(this, image_player, player.imageUser)
            text_name_player.text = player.nameUser
            text_degree_player.text = player.degForLevel.toString()
            // Also clears the used indices at every multiple of 40, such as round 40 or 80.
            if (countQuestion % 40 == 0) arrayRandomQuestion.clear()

            // Rounds 0, 10 and 20 load the pools for levels 1, 2 and 3 and reset the used indices,
            // so round 14, for example, still draws from level 2.
            when (countQuestion) {
                0 -> {

                    addQuestionToArrayList(1)
                    arrayRandomQuestion.clear()
                }
                10 ->{
                    addQuestionToArrayList(2)
                    arrayRandomQuestion.clear()
                }

                20 ->{
                    addQuestionToArrayList(3)
                    arrayRandomQuestion.clear()
                }
            }

            val indexQuestion = getRandomNumber(arrayRandomQuestion, arrayQuestion.size)
            question = arrayQuestion[indexQuestion]
            PlayerOffline.arrayQuestion!!.add(QuestionAndAnswer(question.q, question.a4))

            // A fresh list per question gives each of the four calls a distinct button index from
            // 0 to 3, so every answer is placed once in random order.
            val array = ArrayList<Int>()
            text_show_question_tow_player.text = question.q
            arrayButton[getRandomNumber(array, 4)].text = question.a1
            arrayButton[getRandomNumber(array, 4)].text = question.a2
            arrayButton[getRandomNumber(array, 4)].text = question.a3
            arrayButton[getRandomNumber(array, 4)].text = question.a4
        }
    }

    /**
     * Draws random values in [0, size) until one is not yet in arrayRandom, then records it there
     * and returns it, so the list marks the values already taken.
     */
    private fun getRandomNumber(arrayRandom: ArrayList<Int>, size: Int): Int {
        var index: Int
        do {
            index = Random.nextInt(size)

        } while (arrayRandom.contains(index))

        arrayRandom.add(index)

        return index

    }


    override fun onClick(v: View?) {

        // Disabling comes first so a second tap cannot count twice while the next dialog opens.
        for (bu in arrayButton)
            bu.isEnabled = false

        val currentPlayer = arrayPlayers[index]

        if (v is Button) {

            val text = v.text

            currentPlayer.arrayAnswer.add(text.toString())

            // a4 is the correct answer, and a correct pick is worth 3 points.
            if (text == question.a4)
                currentPlayer.degForLevel += 3

            showNextDialog()

        } else if (v == image_delete_two_answer_two_player) {

            // Half help: it spends the player's flag, re-enables all four buttons and lets
            // helpDeleteTwoAnswer disable two wrong ones; the turn continues.
            image_delete_two_answer_two_player.visibility = View.GONE
            arrayPlayers[index].helpHalf = View.INVISIBLE

            for (bu in arrayButton)
                bu.isEnabled = true

            helpDeleteTwoAnswer()

        } else {

            // The remaining image is the swap help: it skips the question, still awards 3 points
            // and records the skip text as the answer.
            image_swap_answer_two_player.visibility = View.GONE
            arrayPlayers[index].helpSwap = View.INVISIBLE

            currentPlayer.degForLevel += 3

            currentPlayer.arrayAnswer.add(resources.getString(R.string.skip))
            showNextDialog()
        }
    }


    private fun showDialogBetweenQuestion() {
        DialogBetweenQuestion.getDialog(arrayPlayers, object : OnButtonDialogClick {
            override fun onClickButton(v: View?) {
                showDialogChallenges()
            }
        }, arrayCountQuestion).show(supportFragmentManager, null)

    }

    /**
     * All four buttons are enabled when this runs, so there are three wrong candidates; the loop
     * stops after disabling two of them, leaving a4 and one wrong answer.
     */
    private fun helpDeleteTwoAnswer() {

        var countButtonRemoved = 0
        while (countButtonRemoved < 2) {

            val indexButton = Random.nextInt(4)

            val button = arrayButton[indexButton]

            if (button.isEnabled && button.text != question.a4) {

                button.isEnabled = false
                countButtonRemoved++
            }

        }

    }


    private fun showNextDialog() {

        // The last player of the round has answered, so the round counter advances and elimination
        // is checked before the next round.
        if (index + 1 == arrayPlayers.size) {

            index = 0
            countQuestion++

            if (deletePlayerDone()) {

                // deletePlayerDone never removes the top scorer, so this branch means a single
                // player is left and the game ends.
                if (arrayPlayers.size <= 1) {

                    countPlayerRemoving = 0

                    // The remaining player(s) are appended last, so arrayLosersPlayer ends with
                    // the final standing. The restart in showDialogChallengeOver reuses this list as
                    // the new player list.
                    for (player in arrayPlayers)
                        arrayLosersPlayer.add(player)

                    MyAds.getAds(this).showInterstitialAd(
                        this.javaClass.name,

                        SPACE_BETWEEN_ADS
                    )

                    showDialogChallengeOver()


                } else {

                    val arrayPlayerRemoving = ArrayList<PlayerOffline>()

                    // Collects the latest eliminated players from the tail of arrayLosersPlayer.
                    // With 5 losers and a count of 2 it takes indices 3 then 4, leaving the count
                    // at 0.
                    while (countPlayerRemoving != 0) {

                        arrayPlayerRemoving.add(arrayLosersPlayer[arrayLosersPlayer.size - countPlayerRemoving])
                        countPlayerRemoving--
                    }

                    showDialogLoserPlayer(arrayPlayerRemoving)

                }


            } else
                showDialogBetweenQuestion()


        } else {

            // Passes the same question to the next player; setQuestion keeps it because index is
            // no longer 0.
            index++
            showDialogChallenges()
        }


    }


    private fun showDialogChallengeOver() {
        DialogEndChallengeOffline.getDialog(arrayLosersPlayer, object : OnButtonDialogClick {
            override fun onClickButton(v: View?) {

                // The player list now holds players in elimination order with the survivor last;
                // it keeps this list object after arrayLosersPlayer is replaced below.
                arrayPlayers = arrayLosersPlayer

                for (player in arrayPlayers) {
                    player.helpSwap = View.VISIBLE
                    player.helpHalf = View.VISIBLE
                    player.degForLevel = 0
                    player.arrayAnswer = ArrayList()
                }

                arrayLosersPlayer = ArrayList()
                PlayerOffline.arrayQuestion = ArrayList()

                countPlayerRemoving = 0
                countQuestion = 0

                arrayRandomQuestion = ArrayList()

                index = 0

                // showStartDialog's callback recreates the remaining lists and starts round one
                // again.
                showStartDialog()
            }
        }, arrayCountQuestion).show(supportFragmentManager, null)
    }

    private fun showDialogLoserPlayer(array: ArrayList<PlayerOffline>) {
        DialogLoserPlayers.getDialog(array, object : OnButtonDialogClick {
            override fun onClickButton(v: View?) {
                showDialogBetweenQuestion()
            }
        }).show(supportFragmentManager, null)
    }

    override fun onClickButton(v: View?) {
        // Any exit-dialog button other than cancel closes the activity; cancel only allows the
        // dialog to be shown again.
        if (v!!.id != R.id.button_cancel_dialog_exit_challenge)
            finish()
        else dialogExitIsHiding = true
    }

    /**
     * super is not called, so back never closes the screen directly; it only opens the exit dialog
     * when none is showing.
     */
    override fun onBackPressed() {
        if (dialogExitIsHiding) {
            dialogExitIsHiding = false
            DialogExitFromChallenge.getDialog()
                .show(supportFragmentManager, null)
        }
    }

    private fun deletePlayerDone(): Boolean {
        // After this call the count tells showNextDialog how many players at the tail of
        // arrayLosersPlayer belong to the current round.
        countPlayerRemoving = 0// cant remove anything if remove then ++

        // Starting at 0 means that when all scores are 0 the threshold becomes -9 and nobody is
        // removed.
        var maxDeg = 0

        for (player in arrayPlayers)
            if (player.degForLevel > maxDeg)
                maxDeg = player.degForLevel

        // players 9 or more points behind the leader are eliminated
        maxDeg -= 9


        // Walks backward so removeAt does not shift players not yet checked, which appends losers
        // in reverse list order. For example, scores 12, 6 and 3 give a threshold of 3, so only
        // the third player is removed and the count is 1.
        for (i in arrayPlayers.size - 1 downTo 0)
            if (arrayPlayers[i].degForLevel <= maxDeg) {

                arrayLosersPlayer.add(arrayPlayers[i])
                arrayPlayers.removeAt(i)

                countPlayerRemoving++
            }

        return countPlayerRemoving > 0
    }

}
