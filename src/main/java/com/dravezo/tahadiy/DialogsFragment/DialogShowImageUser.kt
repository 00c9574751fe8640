/*
 * Shows a dialog that lists user images through ImageUserAdapter. Tapping one passes the adapter's
 * value to the listener given at construction and closes the dialog.
 */
package com.dravezo.tahadiy.DialogsFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.tahadiy.Adapter.ImageUserAdapter
import com.dravezo.tahadiy.MyInterface.OnItemClickListener
import com.dravezo.tahadiy.R

/**
 * Instances are built through getDialog, which passes the listener to the constructor. One that
 * the system re-creates, after a rotation, has no listener and closes itself.
 */
class DialogShowImageUser(
    private var onItemClickListener: OnItemClickListener? = null
) : DialogFragment(){

    companion object {
        fun getDialog(onItemClickListener: OnItemClickListener): DialogShowImageUser {
            return DialogShowImageUser(onItemClickListener)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_dialoge_show_image_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (onItemClickListener == null) return dismiss()
        // The transparent window lets the layout's own background show instead of the default
        // dialog frame.
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent) // الخلفية الشفافة

        val rec_show_image_user = view.findViewById<RecyclerView>(R.id.rec_show_image_user)

        // This lambda is the adapter's click callback: it forwards the clicked value to the
        // listener first, then dismisses, so choosing an image also ends the dialog.
        rec_show_image_user.adapter = ImageUserAdapter(context!!){
            onItemClickListener!!.onClick(it); dismiss()
        }

    }
}
