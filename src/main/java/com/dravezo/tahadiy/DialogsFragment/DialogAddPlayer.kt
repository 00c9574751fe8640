/*
 * Dialog for adding an offline player: it shows a chosen avatar and a name field, and on confirm
 * sends the trimmed name and the avatar index to the caller's callback, then closes. Tapping the
 * avatar opens DialogShowImageUser, whose pick replaces imageUser and redraws the image. The
 * callback arrives only through the constructor, and getDialog is how callers supply it.
 */
package com.dravezo.tahadiy.DialogsFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.dravezo.tahadiy.Activity.SplashScreen
import com.dravezo.tahadiy.MyInterface.OnButtonDialogClickResultValues
import com.dravezo.tahadiy.MyInterface.OnItemClickListener
import com.dravezo.tahadiy.R
import kotlin.random.Random

class DialogAddPlayer(
    private val onButtonDialogClickResultValues: OnButtonDialogClickResultValues? = null
) : DialogFragment() {
    // Starts on a random avatar, as the player list's default does (1 to 72).
    private var imageUser = Random.nextInt(1, 73)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_add_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (onButtonDialogClickResultValues == null) return dismiss() // re-created by the system without the caller's callbacks
        // The window background is made transparent so the layout's own shape shows instead of the
        // default dialog frame.
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val image = view.findViewById<ImageView>(R.id.image_user_add_player)
        SplashScreen.changeImageChallenge(requireContext(), image, imageUser)
        image.setOnClickListener {
            // The picker's position is used directly as the avatar index in ImageUserAdapter's 0
            // to 72 range, so after a pick imageUser can be 0, which the random start never gives.
            DialogShowImageUser.getDialog(object : OnItemClickListener {
                override fun onClick(position: Int) {
                    imageUser = position
                    SplashScreen.changeImageChallenge(requireContext(), image, imageUser)
                }
            }).show(parentFragmentManager, null)
        }
        view.findViewById<Button>(R.id.button_add_player).setOnClickListener {
            val editName = view.findViewById<EditText>(R.id.edit_name_add_player)
            val name = editName.text.toString().trim()
            // A name made only of spaces trims to empty and is refused with an error on the field,
            // and the dialog stays open.
            if (name.isEmpty()) {
                editName.error = "أدخل اسم اللاعب"
            } else {
                onButtonDialogClickResultValues!!.onClick(name, imageUser)
                dismiss()
            }
        }
    }

    companion object {
        fun getDialog(onButtonDialogClickResultValues: OnButtonDialogClickResultValues): DialogAddPlayer =
            DialogAddPlayer(onButtonDialogClickResultValues)
    }
}
