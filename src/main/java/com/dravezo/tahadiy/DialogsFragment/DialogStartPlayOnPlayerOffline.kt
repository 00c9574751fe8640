/*
 * Shows a non-cancelable dialog with three level columns, each holding a title and five step
 * values, and a help line giving the total a win earns, with a start button and an optional exit
 * button. onViewCreated wires the buttons and then calls inflateDegree, which builds the columns
 * through addDegreeLevel. The running step value and the total are instance fields that grow on
 * every addDegreeLevel call, so the columns continue one sequence and the help line can only be
 * written after all three exist.
 */
package com.dravezo.tahadiy.DialogsFragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dravezo.tahadiy.Activity.SplashScreen.Companion.cutDegree
import com.dravezo.tahadiy.MyInterface.OnButtonDialogClick
import com.dravezo.tahadiy.R
import kotlin.random.Random

/**
 * Callbacks and the step size are held in the constructor, so instances come from getDialog. One
 * that the system re-creates, after a rotation, has no start callback and closes itself.
 */
class DialogStartPlayOnPlayerOffline(private var onButtonStart: OnButtonDialogClick? = null,
                                     private var onButtonExit: OnButtonDialogClick? = null, private var plusDegree: Float = 0f) : DialogFragment() {
    private var deg = 0f
    private var allDeg = 0f

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dialog_start_play_on_player_offline, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Everything below uses onButtonStart with !!, and this early return keeps that code from
        // running when it is null.
        if (onButtonStart == null) return dismiss()
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        // A null exit callback hides the exit button rather than leaving it without a listener.
        if (onButtonExit == null){
            requireView().findViewById<TextView>(R.id.btn_exit_act).visibility = View.GONE
        }else{
            requireView().findViewById<TextView>(R.id.btn_exit_act).setOnClickListener { onButtonExit!!.onClickButton(it); dismiss() }
        }

        inflateDegree()
        // Back presses and outside touches cannot close the dialog, so it ends only through one of
        // the two buttons.
        isCancelable = false
        requireView().findViewById<TextView>(R.id.btn_start_play).setOnClickListener {
            onButtonStart!!.onClickButton(it)
            dismiss()
        }
    }

    private fun inflateDegree() {
        val params = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Width 0 with weight 1 splits the row's width equally among the three columns, and the
        // same params object is reused for each of them.
        params.weight = 1f
        requireView().findViewById<LinearLayout>(R.id.lay_add_degree_level).addView(addDegreeLevel(getString(R.string.one_level)), params)
        requireView().findViewById<LinearLayout>(R.id.lay_add_degree_level).addView(addDegreeLevel(getString(R.string.two_level)), params)
        requireView().findViewById<LinearLayout>(R.id.lay_add_degree_level).addView(addDegreeLevel(getString(R.string.three_level)), params)
        // This runs after the three columns are built so that allDeg already holds the sum of all
        // fifteen values; the new lines are appended to the help text the layout already has.
        requireView().findViewById<TextView>(R.id.text_show_help).text =
            requireView().findViewById<TextView>(R.id.text_show_help).text.toString() + "\n" +
                " في حال الخسارة يتم خصم نصف الرصيد المكتسب \n" +
                " في حال الفوز تحصل على ${cutDegree(allDeg)} درجة . "
    }


    @SuppressLint("SetTextI18n")
    private fun addDegreeLevel(t: String): LinearLayout {
        // nextInt(255) yields 0 to 254 for each channel, and the title and all five values of one
        // column share this color.
        val randomColor = Color.rgb(Random.nextInt(255), Random.nextInt(255), Random.nextInt(255))

        val layLevel = LinearLayout(requireContext())
        layLevel.orientation = LinearLayout.VERTICAL
        val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0
        )
        // Height 0 with weight 1 gives the title and the five value rows equal shares of the
        // column's height.
        params.weight = 1f
        val text = TextView(requireContext()).apply {
            text = t
            setTextColor(randomColor)
            gravity = Gravity.CENTER
            layoutParams = params
        }
        layLevel.addView(text)

        // deg is not reset between calls, so with plusDegree 2 the first column shows 2, 4, 6, 8,
        // 10, the second 12 to 20 and the third 22 to 30, and allDeg ends at 240.
        for (i in 1..5) {
            deg += plusDegree
            allDeg += deg
            val textDegree = TextView(requireContext()).apply {
                this.text = cutDegree(deg)
                setTextColor(randomColor)
                gravity = Gravity.CENTER
                layoutParams = params
            }
            layLevel.addView(textDegree)
        }

        return layLevel
    }


    companion object {
        fun getDialog(onButtonStart: OnButtonDialogClick,
                      onButtonExit: OnButtonDialogClick?, plusDegree: Float):
                DialogStartPlayOnPlayerOffline = DialogStartPlayOnPlayerOffline(onButtonStart, onButtonExit, plusDegree).apply {
            // The arguments bundle is empty; the values live only in the constructor fields.
            arguments = Bundle().apply {}
        }
    }
}
