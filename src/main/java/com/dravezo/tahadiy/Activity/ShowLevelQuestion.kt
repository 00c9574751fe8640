/*
 * Runs one level of a word puzzle: each question view shows a sentence with a gap, and the player
 * fills gaps by tapping letters in a 5 by 5 button grid. onCreate works in order: the intent
 * supplies the questions, inflateView tags each view with its expected answer (empty once solved)
 * and joins unsolved answers into answer, then the grid is built and those letters are scattered
 * into random distinct slots. Tapped buttons are kept in step with the typed text so they can be
 * restored. Solving or buying help updates the stored score and solved flags, and once no tag
 * remains the next level is unlocked and the activity finishes.
 */
package com.dravezo.tahadiy.Activity

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.get

import com.dravezo.anasmugally.MyAds
import com.dravezo.anasmugally.MyInterface.OnCompleteShowRewardedAdListener
import com.dravezo.tahadiy.DialogsFragment.DialogPlusDegree
import com.dravezo.tahadiy.Encapsulation.LevelQuestion
import com.dravezo.tahadiy.R

import kotlinx.android.synthetic.main.activity_show_level_question.*

import kotlin.random.Random

class ShowLevelQuestion : AppCompatActivity(), OnCompleteShowRewardedAdListener,
    View.OnClickListener, TextWatcher, View.OnLongClickListener {

    /**
     * Buttons the player tapped, in tap order; it grows and shrinks with text_add_char, one button
     * per typed character, so the last entry always matches the last character.
     */
    private var arrayButtonClick = ArrayList<Button>()
    /**
     * The loops run 0..COUNT_ROW inclusive, so 4 gives 5 rows of 5 buttons, 25 slots in all.
     */
    private val COUNT_ROW: Int = 4
    /**
     * All grid buttons in row-major order; the random slot numbers in addCharToButton index into
     * this list.
     */
    private var arrayButton: ArrayList<Button>? = null
    private var arrayListQuestion: ArrayList<LevelQuestion>? = null
    /**
     * Level index passed by the caller; it prefixes the solved-flag keys and is compared with
     * openLevel.
     */
    private var position: Int? = null
    private var sound: MediaPlayer? = null
    /**
     * Score balance, stored under "degree"; answers add to it and help subtracts from it.
     */
    private var degree: Float = 0f
    /**
     * Highest unlocked level, stored under "sum"; exitClass raises it by one.
     */
    private var openLevel: Int = 0
    /**
     * Concatenation of every unsolved answer in question order; its characters are the letters
     * placed in the grid, and an empty value means the level is already complete.
     */
    var answer: String = ""
    /**
     * Delay in milliseconds between revealing successive buttons; setEnableButton multiplies it by
     * the button count to wait for the reveal to end.
     */
    val SLEEP_MILLSOCUND: Long = 80
    /**
     * Question views in question order, so the index of a view equals the index of its question
     * and of its solved flag; the group view itself may be reordered by removeAndAdd.
     */
    private var arrayListView: ArrayList<View> = ArrayList()


    private val sharedPreferences by lazy {
        getSharedPreferences("challenge_app", Context.MODE_PRIVATE)
    }


    /**
     * Each access creates a new Editor, so every put must be chained with apply in the same
     * expression, as done throughout; separate statements would apply nothing.
     */
    private val editor: SharedPreferences.Editor
        get() = sharedPreferences.edit()
    /**
     * Read from preferences on every use, so a change to the sound setting takes effect without
     * restarting the activity.
     */
    private val playSound
        get() = sharedPreferences.getBoolean(SplashScreen.KEY_PLAY_SOUND, true)

    /**
     * The order below matters: inflateView needs the intent data, cheekIsLevelCurrent needs answer
     * filled by inflateView, and addCharToButton needs the buttons created by addLinearLayout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyAds.getAds(this)
        setContentView(R.layout.activity_show_level_question)
        editor.putLong(
            SplashScreen.KEY_LAST_OPEN_LEVEL_QUESTION,
            System.currentTimeMillis()
        ).apply()
        ad_view_container.addView(MyAds.getAds(this).getAdView(ad_view_container))
        // Counts this entry; exitClass decrements the same counter, so a completed level leaves it
        // unchanged.
        getAndPutShowAds(true)
        text_add_char.addTextChangedListener(this)
        inflateVariablesAndObjects()
        inflateView()
        // When every question is already solved, only the score panel is shown and no grid or
        // listeners are set up.
        if (cheekIsLevelCurrent())
            return
        if (position == openLevel)
            removeAndAdd()
        addLinearLayout(linear_group_all)
        addCharToButton()
        btn_remove_char.setOnLongClickListener(this)
        btn_remove_char.setOnClickListener(this)
        btn_ok_input.setOnClickListener(this)
        btn_help.setOnClickListener(this)
        lay_degree.setOnClickListener(this)
    }

    /**
     * Reloads the score each time the activity comes to the front, so changes stored while it was
     * paused are shown.
     */
    override fun onResume() {
        super.onResume()
        degree = sharedPreferences.getFloat("degree", 15.0f)
        btn_show_degree.showDegree()
        show_degree.showDegree()
    }


    private fun getAndPutShowAds(isPlus: Boolean) {
        var countClickThisPage = sharedPreferences.getInt(SplashScreen.KEY_COUNT_ENTER_THIS_ACT, 0)
        countClickThisPage = if (isPlus) countClickThisPage + 1 else countClickThisPage - 1
        editor.putInt(SplashScreen.KEY_COUNT_ENTER_THIS_ACT, countClickThisPage).apply()
    }


    /**
     * The question list is read with an unchecked cast from the Serializable extra
     * "array_question".
     */
    private fun inflateVariablesAndObjects() {
        openLevel = sharedPreferences.getInt("sum", 0)
        position = intent.getIntExtra("position", 0)
        arrayListQuestion = intent.extras!!.getSerializable("array_question") as ArrayList<LevelQuestion>
    }

    /**
     * Returns true when answer is empty, that is when all questions were solved before; it then
     * hides the level layout and animates in the score view instead.
     */
    private fun cheekIsLevelCurrent(): Boolean {
        if (answer.isEmpty()) {
            show_degree.visibility = View.VISIBLE
            layout_level.visibility = View.GONE
            show_degree.startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.anim_show_degree
                )
            )
            show_degree.showDegree()
            return true
        } else {
            showHelpPlusDegree()
            return false
        }
    }

    /**
     * While the stored flag is true, swaps the main layout for the help text for three seconds,
     * then swaps back with the opposite animations.
     */
    private fun showHelpPlusDegree() {
        if (sharedPreferences.getBoolean("show_toast_level_question_show", true)) {
            val trans1 =
                AnimationUtils.loadAnimation(this, R.anim.anim_trans_help_and_layout1)
            val trans2 =
                AnimationUtils.loadAnimation(this, R.anim.anim_trans_help_and_layout2)
            layout.startAnimation(trans2)
            layout.visibility = View.GONE
            text_help_plus_degree.visibility = View.VISIBLE
            text_help_plus_degree.startAnimation(trans1)
            Handler().postDelayed({
                layout.visibility = View.VISIBLE
                layout.startAnimation(trans1)
                text_help_plus_degree.startAnimation(trans2)
                text_help_plus_degree.visibility = View.GONE
            }, 3000)
        }
    }

    /**
     * Walks the first three children from last to first and moves each solved one (empty tag) to
     * the end, pushing solved questions below unsolved ones. Example: tags [A, "", C] become [A,
     * C, ""]. It expects at least three children in the group.
     */
    private fun removeAndAdd() {
        for (i in 2 downTo 0) {
            if (group_text_question[i].tag == "") {
                val v = group_text_question[i]
                group_text_question.removeViewAt(i)
                group_text_question.addView(v)
            }
        }

    }

    /**
     * Used by the long click reset: on a background thread it re-shows each given button on the UI
     * thread, one every SLEEP_MILLSOCUND, and plays a closing sound.
     */
    private fun showButtonAnim(arrayButton: ArrayList<Button>) {
        soundWhenClickButton(this, R.raw.sound_btn_show_level, playSound)
        Thread {
            arrayButton.forEach {
                runOnUiThread {
                    applyAnim(it, R.anim.anim_btn_char_level)
                }
                Thread.sleep(SLEEP_MILLSOCUND)
            }
            soundWhenClickButton(this, R.raw.sound_show_btn_level1, playSound)
        }.start()
    }

    /**
     * Acts only when no view still holds an answer tag; it unlocks the next level, undoes the
     * entry count, reports RESULT_OK and finishes after one second, playing the unlock sound.
     */
    private fun exitClass() {
        val find = arrayListView.find { it.tag != "" }
        if (find == null) {
            editor.putInt("sum", ++openLevel).apply()
            getAndPutShowAds(false)
            setResult(Activity.RESULT_OK)
            Handler().postDelayed({
                finish()
                soundWhenClickButton(this, R.raw.sound_open_new_level, playSound)
            }, 1_000)
        }
    }

    /**
     * Marks question numberQuestion of this level as solved; inflateView reads the same key with a
     * default of true. Example: position 3, question 1 gives "3_level_1_question".
     */
    private fun sharedApply(numberQuestion: Int) {
        editor.putBoolean(position.toString() + "_level_" + numberQuestion + "_question", false)
            .apply()
    }

    /**
     * Unsolved questions show the text with its gap and a label built from the answer length,
     * while solved ones show the gap filled with the answer.
     */
    private fun inflateView() {
        var i = 0 // index of the question in this level
        arrayListQuestion!!.forEach { question ->
            val view = layoutInflater.inflate(R.layout.view_level_question, null)
            if (sharedPreferences.getBoolean("${position}_level_${i}_question", true)) {
                setTextView(
                    question.question,
                    "أحـ${question.answer.length}ـرف"
                    , view
                )
                view.tag = question.answer
                answer += question.answer
            } else {
                setTextView(
                    question.question.replace("...", question.answer),
                    question.answer
                    , view
                )
                view.tag = ""
            }

            group_text_question.addView(view)
            arrayListView.add(view)
            i++
        }
    }

    private fun setTextView(question: String, answer: String, view: View) {
        view.findViewById<TextView>(R.id.text_show_question_view).text = question
        view.findViewById<TextView>(R.id.text_show_question_length_answer_length).text = answer

    }


    /**
     * Rows get height 0 and weight 1, so the five rows share the grid height equally.
     */
    private fun addLinearLayout(linearLayout: LinearLayout) {
        arrayButton = ArrayList()
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            0,
            1.0f
        )
        params.setMargins(0, 2, 0, 2)
        for (i in 0..COUNT_ROW) {
            val view = addButton()
            linearLayout.addView(view, params)
        }
    }

    /**
     * Builds one row of five equal-width buttons; each starts invisible and disabled until
     * showButton gives it a letter.
     */
    private fun addButton(): LinearLayout {

        val params = LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            1.0f
        )
        params.setMargins(2, 0, 2, 0)
        val linear = LinearLayout(this)
        linear.orientation = LinearLayout.HORIZONTAL
        for (i in 0..COUNT_ROW) {
            val constraintLayout =
                layoutInflater.inflate(R.layout.view_button_level, null) as ConstraintLayout
            val btnChar: Button = constraintLayout.findViewById(R.id.btn_char)
            btnChar.visibility = View.INVISIBLE
            btnChar.isEnabled = false
            arrayButton!!.add(btnChar)
            linear.addView(constraintLayout, params)
        }
        return linear
    }


    /**
     * A background thread picks distinct random slots by retrying until notFound accepts one, and
     * reveals answer[i] in slot r on the UI thread. Example: answer "abc" fills three different
     * slots among 0 to 24. Since each slot is used once, the loop only ends when answer has at
     * most 25 characters.
     */
    private fun addCharToButton() {
        soundWhenClickButton(this, R.raw.sound_btn_show_level, playSound)

        val LENGTH_STRING_ANSWER = answer.length
        val lengthArrayButton = (COUNT_ROW + 1) * (COUNT_ROW + 1)
        Thread {
            val arrayNumberNotDouble = ArrayList<Int>()
            var r = Random.nextInt(lengthArrayButton)
            var i = 0
            while (i < LENGTH_STRING_ANSWER) {
                if (notFound(arrayNumberNotDouble, r)) {
                    // copies so the UI task sees this iteration's values
                    val lastR = r
                    val lastIndex = i
                    runOnUiThread {
                        showButton(lastR, lastIndex)
                    }
                    Thread.sleep(SLEEP_MILLSOCUND)
                    arrayNumberNotDouble.add(r)
                    i++
                }
                r = Random.nextInt(lengthArrayButton)
            }
            soundWhenClickButton(this, R.raw.sound_show_btn_level1, playSound)
        }.start()
        // Started right after the thread, so enabling happens roughly when the last letter
        // appears.
        setEnableButton(LENGTH_STRING_ANSWER)
    }

    /**
     * Enables every grid button after SLEEP_MILLSOCUND times the count, for example 80 × 6 = 480
     * ms for six letters; slots that stay invisible still take no taps.
     */
    private fun setEnableButton(LENGTH_STRING_ANSWER: Int) {
        try {
            Handler().postDelayed({
                arrayButton!!.forEach {
                    it.isEnabled = true
                }
            }, SLEEP_MILLSOCUND * LENGTH_STRING_ANSWER)
        } catch (e: Exception) {
        }
    }

    /**
     * Linear scan returning false as soon as r is already in the list.
     */
    fun notFound(arrayRandom: ArrayList<Int>, r: Int): Boolean {
        arrayRandom.forEach {
            if (it == r)
                return false
        }
        return true
    }

    /**
     * Gives slot r the letter answer[index]; a tap appends the letter to the input, hides the
     * button and pushes it onto arrayButtonClick.
     */
    fun showButton(r: Int, index: Int) {
        arrayButton!![r].let { button ->
            button.text = answer[index].toString()
            button.gravity = Gravity.CENTER
            button.setOnClickListener {
                soundWhenClickButton(this, R.raw.sound_show_btn_level2, playSound)
                val b = it as Button
                text_add_char.text = (text_add_char.text.toString() + b.text.toString())
                b.visibility = View.INVISIBLE
                arrayButtonClick.add(b)
            }
            applyAnim(
                button,
                R.anim.anim_btn_char_level
            )
        }
    }

    /**
     * Stops and releases any previous player before creating the next, so at most one MediaPlayer
     * is held. The reveal threads call it too, hence synchronized.
     */
    @Synchronized
    fun soundWhenClickButton(context: Context, soundInt: Int, playSound: Boolean) {
        if (playSound) {
            if (sound != null) {
                sound!!.stop()
                sound!!.release()
                sound = null
            }
            sound = MediaPlayer.create(context, soundInt).also { it.start() }
        }
    }

    /**
     * Makes the view visible before animating, so it serves both for first reveals and for
     * restoring hidden buttons.
     */
    fun applyAnim(view: View?, anim: Int) {
        view!!.visibility = View.VISIBLE
        view.startAnimation(
            AnimationUtils.loadAnimation(
                applicationContext,
                anim
            )
        )
    }

    /**
     * Persists the score and refreshes the button text that shows it.
     */
    private fun showAndCommit() {
        editor.putFloat("degree", degree).apply()
        btn_show_degree.showDegree()
    }

    private fun TextView.showDegree() {
        text = SplashScreen.cutDegree(degree)
    }

    override fun onClick(v: View?) {
        when {
            // Removes the last typed character and re-shows the button that produced it, keeping
            // input and arrayButtonClick in step.
            v === btn_remove_char -> {
                val oldText = text_add_char.text.toString()
                if (oldText.isNotEmpty()) {
                    text_add_char.text = oldText.removeRange(oldText.length - 1, oldText.length)
                    applyAnim(
                        arrayButtonClick[arrayButtonClick.size - 1],
                        R.anim.anim_btn_char_level
                    )
                    soundWhenClickButton(this, R.raw.sound_show_btn_level1, playSound)
                    arrayButtonClick.removeAt(arrayButtonClick.size - 1)
                }
            }
            // Clearing this flag stops showHelpPlusDegree from playing its hint on later entries.
            v === btn_show_degree -> {
                editor.putBoolean("show_toast_level_question_show", false)
                    .apply()
            }
            // Compares the input with each view tag in question order; solved views have empty
            // tags and the input is never empty here, so only an unsolved answer can match, the
            // first one winning if two are equal. On a match the used buttons stay hidden because
            // arrayButtonClick is cleared.
            v === btn_ok_input -> {
                val text = text_add_char.text.toString()
                var index = 0
                for (view: View in arrayListView) {
                    if (text == view.tag) {
                        soundWhenClickButton(this, R.raw.sound_ok_ansewr, playSound)
                        text_add_char.text = ""
                        val textView = view.findViewById<TextView>(R.id.text_show_question_view)
                        setTextView(textView.text.toString().replace("...", text), text, view)
                        arrayButtonClick.clear()
                        degree += SplashScreen.COUNT_DEGREE_FOR_PLAY_ONLINE_OR_BTN_HELP
                        showAndCommit()
                        view.tag = ""
                        sharedApply(index)
                        removeAndAdd()
                        exitClass()
                        arrayButton!!.forEach {
                            it.isEnabled = true
                        }
                        return
                    }
                    index++
                }
                soundWhenClickButton(this, R.raw.sound_btn_no_help, playSound)
            }
            v === lay_degree -> {
                DialogPlusDegree.getDialog(" لزيادة رصيدك \n يمكنك مشاهدة اعلان للحصول على ${SplashScreen.COUNT_AFTER_WATCH_AD_OR} درجات .").show(
                    supportFragmentManager,
                    null
                )
            }
            // Help first returns any tapped letters to the grid, then, if the score covers twice
            // the per-answer reward, solves the first unsolved question in question order and
            // charges that amount.
            v === btn_help -> {
                arrayButtonClick.forEach {
                    it.visibility = View.VISIBLE
                }
                arrayButtonClick.clear()
                text_add_char.text = ""
                if (degree - SplashScreen.COUNT_DEGREE_FOR_PLAY_ONLINE_OR_BTN_HELP * 2 >= 0) {
                    arrayListView.forEachIndexed { i, view ->
                        if (view.tag != "") {
                            soundWhenClickButton(this, R.raw.sound_btn_help, playSound)
                            val question = arrayListQuestion!![i]
                            setTextView(
                                question.question.replace("...", question.answer),
                                question.answer,
                                view
                            )
                            degree -= SplashScreen.COUNT_DEGREE_FOR_PLAY_ONLINE_OR_BTN_HELP * 2
                            showAndCommit()
                            sharedApply(i)
                            view.tag = ""
                            removeAndAdd()
                            exitClass()
                            // Hides one visible button per answer letter so the grid no longer
                            // offers them; a repeated letter hides as many buttons as it occurs,
                            // because each hidden one fails the visibility check next time.
                            for (char in question.answer) {
                                val b = arrayButton!!.find {
                                    it.text == char.toString() && it.visibility == View.VISIBLE
                                }
                                b?.visibility = View.INVISIBLE
                            }
                            return
                        }
                    }

                } else {
                    soundWhenClickButton(this, R.raw.sound_btn_no_help, playSound)
                    DialogPlusDegree.getDialog("رصيدك ${SplashScreen.cutDegree(degree)}  يجب امتلاك ${SplashScreen.cutDegree(SplashScreen.COUNT_DEGREE_FOR_PLAY_ONLINE_OR_BTN_HELP * 2)} درجات على الاقل للمساعده \n يمكنك مشاهدة اعلان للحصول على ${SplashScreen.COUNT_AFTER_WATCH_AD_OR} درجات ")
                        .show(supportFragmentManager, null)
                    return
                }
            }
        }
    }

    override fun onDestroy() {
        // The sound after a completed level may still play; that player is released when it ends.
        synchronized(this) {
            sound?.apply { if (isPlaying) setOnCompletionListener { it.release() } else release() }
            sound = null
        }
        super.onDestroy()
    }

    /**
     * Adds the ad reward and stores it; this method does not refresh the displayed score.
     */
    override fun onCompleteShowRewardedAd() {
        degree = degree + SplashScreen.COUNT_AFTER_WATCH_AD_OR
        editor.putFloat("degree", degree).apply()
    }

    /**
     * Keeping delete and confirm hidden on empty input means the delete branch and the answer
     * check never run with no text.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val text = text_add_char.text
        if (text.isEmpty()) {
            btn_remove_char.visibility = View.INVISIBLE
            btn_ok_input.visibility = View.INVISIBLE
        } else {
            btn_remove_char.visibility = View.VISIBLE
            btn_ok_input.visibility = View.VISIBLE
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Disables the grid, clears the input and animates all tapped buttons back into view. The list
     * is replaced rather than cleared because the reset thread still iterates the old one.
     * Returning false lets the normal click also fire on release; the input is empty by then, so
     * the delete branch does nothing.
     */
    override fun onLongClick(v: View?): Boolean {
        arrayButton!!.forEach {
            it.isEnabled = false
        }
        text_add_char.text = ""
        showButtonAnim(arrayButtonClick)
        setEnableButton(arrayButtonClick.size)
        arrayButtonClick = ArrayList()
        return false
    }

}
