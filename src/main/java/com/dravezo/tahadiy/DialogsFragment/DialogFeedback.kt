/*
 * Sends typed feedback by email through a system chooser. ACTION_SENDTO with a bare mailto: URI
 * lets the chosen mail app supply the recipient. The subject is fixed, and the body is the typed
 * text, which is empty if nothing was entered. Sending and cancelling both dismiss the dialog.
 */
package com.dravezo.tahadiy.DialogsFragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.dravezo.tahadiy.R

class DialogFeedback : DialogFragment() {
    companion object {
        fun getInstance() = DialogFeedback()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_feedback, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val text = requireView().findViewById<EditText>(R.id.edit_feedback)
        requireView().findViewById<Button>(R.id.btn_send_feedback).setOnClickListener {
            startActivity(Intent.createChooser(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
                putExtra(Intent.EXTRA_SUBJECT, "ملاحظات حول تطبيق تحدي")
                putExtra(Intent.EXTRA_TEXT, text.text.toString())
            }, "إرسال الملاحظات"))
            // Dismissal happens right after the chooser starts; nothing waits for the mail to be
            // sent.
            dismiss()
        }
        requireView().findViewById<Button>(R.id.btn_cancel_feedback).setOnClickListener { dismiss() }
    }
}
