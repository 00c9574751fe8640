/*
 * Invites the user to share the app's link through the system share sheet. The fromUser flag, kept
 * in the arguments, hides the "don't show again" checkbox when true. The share and later buttons
 * both end in close. If the box is checked, close stores true under the preference key and then
 * dismisses the dialog.
 */
package com.dravezo.tahadiy.DialogsFragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import androidx.fragment.app.DialogFragment
import com.dravezo.tahadiy.Activity.SplashScreen
import com.dravezo.tahadiy.R

/**
 * fromUser: opened by the user's tap. The auto-shown form (false) offers "don't show again",
 * stored as true under KEY_SHOW_SHARE_APP_WITH_FRIEND_AFTER_END_CHALLENGE_ONLINE (the caller
 * shows the dialog while that key is false).
 */
class DialogShowShareAppWithFriend : DialogFragment() {
    companion object {
        fun getDialog(fromUser: Boolean = false) =
            DialogShowShareAppWithFriend().apply { arguments = Bundle().apply { putBoolean("fromUser", fromUser) } }
    }
    // Kept in the arguments, so a dialog re-created after a rotation keeps it.
    private val fromUser: Boolean get() = requireArguments().getBoolean("fromUser")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_show_share_app_with_friend, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog!!.window!!.setWindowAnimations(R.style.all_dialog)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val notShowAgain = requireView().findViewById<CheckBox>(R.id.check_not_show_again)
        // GONE only hides the box; close still reads its checked state.
        if (fromUser) notShowAgain.visibility = View.GONE
        requireView().findViewById<Button>(R.id.btn_share_app).setOnClickListener {
            // ACTION_SEND with text/plain lets any sharing app receive the invitation text
            // followed, on a new line, by URI_FOR_MY_APP.
            startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, "حمّل تطبيق تحدي وتحداني في أسئلة المعلومات العامة\n${SplashScreen.URI_FOR_MY_APP}")
            }, "مشاركة التطبيق"))
            // Sharing also records the checkbox choice, so both buttons treat the preference the
            // same way.
            close(notShowAgain)
        }
        requireView().findViewById<Button>(R.id.btn_later_share_app).setOnClickListener { close(notShowAgain) }
    }

    private fun close(notShowAgain: CheckBox) {
        if (notShowAgain.isChecked)
            // Uses the same challenge_app preference file as the other screens; apply writes
            // asynchronously, so dismiss does not wait for disk.
            context!!.getSharedPreferences("challenge_app", Context.MODE_PRIVATE).edit()
                .putBoolean(SplashScreen.KEY_SHOW_SHARE_APP_WITH_FRIEND_AFTER_END_CHALLENGE_ONLINE, true).apply()
        dismiss()
    }
}
