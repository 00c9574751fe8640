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

class DialogNextQuestion private constructor(
    private val onButtonNext: OnButtonDialogClick,
    private val levelDegree: Float, private val allDegree: Float, private val nextDegree: Float
) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_next_question, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        isCancelable = false
        view.findViewById<TextView>(R.id.text_degree_next_question).text =
            "نقاط هذه الجولة: ${cutDegree(levelDegree)}\n" +
                    "رصيدك مع نقاط الجولة: ${cutDegree(allDegree)}\n" +
                    "السؤال التالي بـ ${cutDegree(nextDegree)} درجة"
        view.findViewById<Button>(R.id.button_next_question).setOnClickListener { onButtonNext.onClickButton(it); dismiss() }
    }

    companion object {
        fun getDialog(onButtonNext: OnButtonDialogClick, levelDegree: Float, allDegree: Float, nextDegree: Float): DialogNextQuestion =
            DialogNextQuestion(onButtonNext, levelDegree, allDegree, nextDegree)
    }
}
