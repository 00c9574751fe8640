/*
 * Shown between questions of an offline challenge: one row per player with avatar and level
 * points, then a review of every question so far, newest first, with the right answer and each
 * player's answer in green or red. The companion helpers addPlayerRow and addAnswers build these
 * rows in code, and DialogEndChallengeOffline reuses them. The dialog closes only after calling
 * the next callback.
 */
package com.dravezo.tahadiy.DialogsFragment

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dravezo.tahadiy.Activity.SplashScreen
import com.dravezo.tahadiy.Encapsulation.PlayerOffline
import com.dravezo.tahadiy.MyInterface.OnButtonDialogClick
import com.dravezo.tahadiy.R

class DialogBetweenQuestion(
    private val arrayPlayers: ArrayList<PlayerOffline> = ArrayList(), private val onButtonNext: OnButtonDialogClick? = null,
    private val arrayCountQuestion: ArrayList<String> = ArrayList()
) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_between_question, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (onButtonNext == null) return dismiss() // re-created by the system without the caller's callbacks
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        isCancelable = false
        val layout = view.findViewById<LinearLayout>(R.id.lay_players_between_question)
        // Players appear in arrayPlayers order, and degForLevel is printed as it is, without
        // cutDegree.
        for (player in arrayPlayers) addPlayerRow(layout, player, "${player.nameUser}: ${player.degForLevel} نقطة")
        addAnswers(view.findViewById(R.id.lay_answers_between_question), arrayPlayers, arrayCountQuestion)
        view.findViewById<Button>(R.id.button_next_between_question).setOnClickListener { onButtonNext!!.onClickButton(it); dismiss() }
    }

    companion object {
        fun getDialog(arrayPlayers: ArrayList<PlayerOffline>, onButtonNext: OnButtonDialogClick,
                      arrayCountQuestion: ArrayList<String>): DialogBetweenQuestion =
            DialogBetweenQuestion(arrayPlayers, onButtonNext, arrayCountQuestion)

        /**
         * Adds one horizontal row: a 40dp square avatar, then the given text. At display density
         * 2.0 the image is 80 by 80 pixels, while the paddings are raw pixels, not dp.
         */
        internal fun addPlayerRow(layout: LinearLayout, player: PlayerOffline, text: String) {
            val context = layout.context
            val row = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL; setPadding(0, 6, 0, 6) }
            val size = (40 * context.resources.displayMetrics.density).toInt()
            val image = ImageView(context)
            SplashScreen.changeImageChallenge(context, image, player.imageUser)
            row.addView(image, LinearLayout.LayoutParams(size, size))
            row.addView(textView(layout, text, Color.parseColor("#212121")).apply { setPadding(16, 0, 16, 0) })
            layout.addView(row)
        }

        /** Latest question first: its label and text, the right answer, then each player's answer. */
        internal fun addAnswers(layout: LinearLayout, players: List<PlayerOffline>, arrayCountQuestion: List<String>) {
            // Reads the shared question list on PlayerOffline, which must be set before this runs;
            // arrayCountQuestion must have an entry for every index, because it is read with the
            // same i.
            val questions = PlayerOffline.arrayQuestion!!
            val skip = layout.context.getString(R.string.skip)
            // With three questions, i runs 2, 1, 0, so the newest question is at the top.
            for (i in questions.indices.reversed()) {
                layout.addView(textView(layout, "${arrayCountQuestion[i]}: ${questions[i].question}", Color.parseColor("#0D47A1"))
                    .apply { setTypeface(typeface, Typeface.BOLD); setPadding(0, 12, 0, 0) })
                layout.addView(textView(layout, "الإجابة الصحيحة: ${questions[i].answer}", Color.parseColor("#212121")))
                for (player in players) {
                    // A player with no answer stored at index i gets no line for that question.
                    val answer = player.arrayAnswer.getOrNull(i) ?: continue
                    // A skipped question counts as right for colouring, so skips show green; any
                    // other text must match the stored answer exactly, including case and spaces.
                    val right = answer == questions[i].answer || answer == skip
                    layout.addView(textView(layout, "${player.nameUser}: $answer",
                        Color.parseColor(if (right) "#2E7D32" else "#C62828")))
                }
            }
        }

        /**
         * Shared text style: 15sp text in the given colour.
         */
        private fun textView(layout: LinearLayout, t: String, color: Int) = TextView(layout.context).apply {
            text = t
            textSize = 15f
            setTextColor(color)
        }
    }
}
