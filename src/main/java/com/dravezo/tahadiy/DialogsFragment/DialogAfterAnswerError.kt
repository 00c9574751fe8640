/*
 * Shown after a wrong answer: it shows typeWorn as given, then the right answer, this round's
 * points and the half the host adds to the balance. For levelDegree 7, the last line shows
 * cutDegree of 3.5. It cannot be cancelled, so it ends only through try again or exit, and each
 * calls its own callback before dismissing.
 */
package com.dravezo.tahadiy.DialogsFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dravezo.tahadiy.Activity.SplashScreen.Companion.cutDegree
import com.dravezo.tahadiy.MyInterface.OnButtonDialogClick
import com.dravezo.tahadiy.R

class DialogAfterAnswerError(
    private val onButtonTryAgain: OnButtonDialogClick? = null, private val onButtonExit: OnButtonDialogClick? = null,
    private val rightAnswer: String = "", private val typeWorn: String = "", private val levelDegree: Float = 0f
) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_after_answer_error, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (onButtonTryAgain == null) return dismiss() // re-created by the system without the caller's callbacks
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        isCancelable = false
        // typeWorn is placed in the view unformatted.
        view.findViewById<TextView>(R.id.text_type_after_answer_error).text = typeWorn
        // The host banks half of the run's points.
        view.findViewById<TextView>(R.id.text_degree_after_answer_error).text =
            "الإجابة الصحيحة: $rightAnswer\n" +
                    "نقاط هذه الجولة: ${cutDegree(levelDegree)}\n" +
                    "أضيف نصفها إلى رصيدك: ${cutDegree(levelDegree / 2)}"
        // Try again and exit differ only in their callback; each passes the clicked view, so one
        // shared listener could still tell them apart by id.
        view.findViewById<Button>(R.id.button_try_again_after_answer_error).setOnClickListener { onButtonTryAgain!!.onClickButton(it); dismiss() }
        view.findViewById<Button>(R.id.button_exit_after_answer_error).setOnClickListener { onButtonExit!!.onClickButton(it); dismiss() }
    }

    companion object {
        fun getDialog(onButtonTryAgain: OnButtonDialogClick, onButtonExit: OnButtonDialogClick,
                      rightAnswer: String, typeWorn: String, levelDegree: Float): DialogAfterAnswerError =
            DialogAfterAnswerError(onButtonTryAgain, onButtonExit, rightAnswer, typeWorn, levelDegree)
    }
}
