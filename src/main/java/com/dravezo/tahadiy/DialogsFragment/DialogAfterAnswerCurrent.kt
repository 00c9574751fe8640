/*
 * Shown after a correct answer: a dialog that lists how many questions were answered, this round's
 * points, the balance including them and what the next question is worth, each formatted by
 * cutDegree. Next and exit each call their own callback with the clicked view and then dismiss.
 * Values and callbacks come only through the constructor, which getDialog fills.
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

class DialogAfterAnswerCurrent(
    private val onButtonNext: OnButtonDialogClick? = null, private val onButtonExit: OnButtonDialogClick? = null,
    private val levelDegree: Float = 0f, private val allDegree: Float = 0f,
    private val nextDegree: Float = 0f, private val countQuestion: Int = 0
) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_after_answer_current, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (onButtonNext == null) return dismiss() // re-created by the system without the caller's callbacks
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // Back and outside taps cannot close it, so the player must pick next or exit, and the
        // host always hears which one.
        isCancelable = false
        view.findViewById<TextView>(R.id.text_degree_after_answer_current).text =
            "أجبت عن $countQuestion سؤال/اسئلة\n" +
                    "نقاط هذه الجولة: ${cutDegree(levelDegree)}\n" +
                    "رصيدك مع نقاط الجولة: ${cutDegree(allDegree)}\n" +
                    "السؤال التالي بـ ${cutDegree(nextDegree)} درجة"
        // The callback runs before dismiss, so the host acts while the dialog is still attached.
        view.findViewById<Button>(R.id.button_next_after_answer_current).setOnClickListener { onButtonNext!!.onClickButton(it); dismiss() }
        view.findViewById<Button>(R.id.button_exit_after_answer_current).setOnClickListener { onButtonExit!!.onClickButton(it); dismiss() }
    }

    companion object {
        fun getDialog(onButtonNext: OnButtonDialogClick, onButtonExit: OnButtonDialogClick, levelDegree: Float,
                      allDegree: Float, nextDegree: Float, countQuestion: Int): DialogAfterAnswerCurrent =
            DialogAfterAnswerCurrent(onButtonNext, onButtonExit, levelDegree, allDegree, nextDegree, countQuestion)
    }
}
