/*
 * Shows and edits the player's profile stored in the challenge_app preferences: avatar index,
 * name, degree and a sound switch. A country row appears only when Firebase Auth has a current
 * user. Each change goes to the preferences first, then to matching views in the host activity if
 * they exist, then, when signed in, to the user's Firestore document. The avatar is picked in
 * DialogShowImageUser, which reports the choice back through this fragment's onClick.
 */
package com.dravezo.tahadiy.Fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.dravezo.tahadiy.Activity.SplashScreen
import com.dravezo.tahadiy.DialogsFragment.DialogShowImageUser
import com.dravezo.tahadiy.MyInterface.OnItemClickListener
import com.dravezo.tahadiy.R
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

/**
 * The "me" tab: stored avatar, name and degree, the country once signed in, and the sound switch.
 */
class ProfileFragment : Fragment(), OnItemClickListener {
    /**
     * Lazy and based on the context, so its first use must come after the fragment is attached.
     */
    private val sharedPreferences by lazy { context!!.getSharedPreferences("challenge_app", Context.MODE_PRIVATE) }
    private val fireAuth by lazy { FirebaseAuth.getInstance() }
    /**
     * A getter, so the uid is read on each call; the !! throws when no one is signed in, which is
     * why every use checks currentUser first.
     */
    private val fireDocUser get() = FirebaseFirestore.getInstance().collection("users").document(fireAuth.uid!!)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The avatar index is stored as text, with "0" when absent, and parsed back to an Int
        // here.
        showImage(sharedPreferences.getString("userImage", "0")!!.toInt())
        view.findViewById<TextView>(R.id.text_name_profile).text = sharedPreferences.getString("name", "UN KNOW")
        // 15 is the degree shown when none is stored yet.
        view.findViewById<TextView>(R.id.text_degree_profile).text =
            SplashScreen.cutDegree(sharedPreferences.getFloat("degree", 15f))
        if (fireAuth.currentUser != null) {
            val path = sharedPreferences.getString("pathCountry", "")!!
            view.findViewById<LinearLayout>(R.id.lay_country_profile).visibility = View.VISIBLE
            SplashScreen.changeImageCountry(context!!, view.findViewById(R.id.image_country_profile), path)
            view.findViewById<TextView>(R.id.text_country_profile).text = SplashScreen.getNameCountry(context!!, path)
        }
        view.findViewById<ImageView>(R.id.image_profile).setOnClickListener {
            DialogShowImageUser.getDialog(this).show(activity!!.supportFragmentManager, null)
        }
        view.findViewById<Button>(R.id.btn_save_name_profile).setOnClickListener { saveName() }
        view.findViewById<SwitchMaterial>(R.id.switch_sound_profile).apply {
            isChecked = sharedPreferences.getBoolean(SplashScreen.KEY_PLAY_SOUND, true)
            // Each toggle is written at once under KEY_PLAY_SOUND, the same key read above with
            // default true.
            setOnCheckedChangeListener { _, isChecked ->
                sharedPreferences.edit().putBoolean(SplashScreen.KEY_PLAY_SOUND, isChecked).apply()
            }
        }
    }

    private fun showImage(index: Int) {
        SplashScreen.changeImageChallenge(context!!, requireView().findViewById(R.id.image_profile), index)
    }

    // The avatar picked in DialogShowImageUser.
    override fun onClick(position: Int) {
        sharedPreferences.edit().putString("userImage", position.toString()).apply()
        showImage(position)
        // The ?. chain skips this when the fragment has no activity or the activity has no such
        // view.
        activity?.findViewById<ImageView>(R.id.image_user_profile)?.let {
            SplashScreen.changeImageChallenge(context!!, it, position)
        }
        // Nothing waits on the result of this update; the preferences already hold the new value.
        if (fireAuth.currentUser != null) fireDocUser.update("image", position.toString())
    }

    // Same rule as QuestionOnlineFragment.scanEditText.
    private fun saveName() {
        val edit = requireView().findViewById<TextInputEditText>(R.id.edit_name_profile)
        val name = edit.text.toString()
        // Example: "   " fails the blank check; "Ali" (3 characters) fails the length check;
        // "Sara" passes. The length counts the untrimmed text, so " ab " passes with 4 characters.
        if (name.trim().isEmpty()) {
            edit.requestFocus(); edit.error = getString(R.string.please_input_your_name); return
        } else if (name.length < 4) {
            edit.requestFocus(); edit.error = getString(R.string.low_name); return
        }
        // Saved text is untrimmed, as typed.
        sharedPreferences.edit().putString("name", name).apply()
        requireView().findViewById<TextView>(R.id.text_name_profile).text = name
        activity?.findViewById<TextView>(R.id.text_show_name_user)?.text = name
        // The field is cleared after saving; the shown name now comes from the text view.
        edit.error = null; edit.setText("")
        if (fireAuth.currentUser != null) fireDocUser.update("name", name)
        SplashScreen.showToast(context!!, "تم حفظ الاسم")
    }
}
