/*
 * Shows a notice from the no-internet layout whose single OK button only dismisses it;
 * isCancelable is left unchanged, so back and outside taps also close it.
 */
package com.dravezo.tahadiy.DialogsFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.dravezo.tahadiy.R

class DialogNoInternet : DialogFragment() {
    companion object {
        fun getDialog() = DialogNoInternet()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_no_internet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        requireView().findViewById<Button>(R.id.btn_ok_dialog_no_internet).setOnClickListener { dismiss() }
    }
}
