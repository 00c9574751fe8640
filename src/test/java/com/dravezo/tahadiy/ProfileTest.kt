/*
 * Checks the profile tab of the main screen, reached by tapping the bottom navigation's item_me.
 * It covers picking an avatar, saving a name and turning sound off. Each change is checked where
 * it persists: the shared preferences, the visible labels and, when signed in, the user's
 * Firestore document. saveName types into the name field, taps save and returns the field so its
 * error can be read.
 */
package com.dravezo.tahadiy

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.tahadiy.Activity.MainActivity
import com.dravezo.tahadiy.Activity.SplashScreen
import com.dravezo.tahadiy.DialogsFragment.DialogShowImageUser
import com.dravezo.tahadiy.DialogsFragment.DialogShowMessage
import com.dravezo.tahadiy.TestSupport.idle
import com.dravezo.tahadiy.TestSupport.preferences
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @Before
    fun setUp() = TestSupport.reset()

    private fun openProfile(): MainActivity = TestSupport.startMain().also {
        it.findViewById<BottomNavigationView>(R.id.bottom_nav).findViewById<View>(R.id.item_me).performClick()
        idle()
    }

    private fun saveName(m: MainActivity, name: String): TextInputEditText {
        val edit = m.findViewById<TextInputEditText>(R.id.edit_name_profile)
        edit.setText(name)
        m.findViewById<View>(R.id.btn_save_name_profile).performClick()
        idle()
        return edit
    }

    @Test
    fun newUserChangesAvatarNameAndTurnsSoundOff() {
        val m = openProfile()
        // With nothing stored, a new user shows the default name, a degree of 15 and no country
        // row.
        assertEquals("UN KNOW", m.findViewById<TextView>(R.id.text_name_profile).text.toString())
        assertEquals("15", m.findViewById<TextView>(R.id.text_degree_profile).text.toString())
        assertEquals(View.GONE, m.findViewById<View>(R.id.lay_country_profile).visibility)

        m.findViewById<View>(R.id.image_profile).performClick(); idle()
        val avatars = TestSupport.dialog<DialogShowImageUser>(m).requireView().findViewById<RecyclerView>(R.id.rec_show_image_user)
        // The picker lists 73 avatars; tapping position 6 stores "6" as userImage and closes the
        // picker.
        assertEquals(73, avatars.adapter!!.itemCount)
        avatars.findViewHolderForAdapterPosition(6)!!.itemView.performClick(); idle()
        assertEquals("6", preferences.getString("userImage", null))
        assertTrue(TestSupport.dialogs(m).none { it is DialogShowImageUser })

        // A three-letter name is rejected, so nothing is stored. The two-word name is accepted
        // without error and appears on both the profile and the main header.
        saveName(m, "سام")
        assertEquals(null, preferences.getString("name", null))
        val edit = saveName(m, "سامي أحمد")
        assertEquals(null, edit.error)
        assertEquals("سامي أحمد", preferences.getString("name", null))
        assertEquals("سامي أحمد", m.findViewById<TextView>(R.id.text_name_profile).text.toString())
        assertEquals("سامي أحمد", m.findViewById<TextView>(R.id.text_show_name_user).text.toString())

        val sound = m.findViewById<SwitchMaterial>(R.id.switch_sound_profile)
        assertTrue(sound.isChecked)
        sound.performClick(); idle()
        assertFalse(preferences.getBoolean(SplashScreen.KEY_PLAY_SOUND, true))
        // The create listener counts every MediaPlayer made; with sound off, the message dialog
        // must create none.
        var players = 0
        ShadowMediaPlayer.setCreateListener { _, _ -> players++ }
        SplashScreen.showError(m.supportFragmentManager, "تم"); idle() // the message dialog plays its sound
        assertTrue(TestSupport.dialogs(m).any { it is DialogShowMessage })
        assertEquals(0, players)

        // Backing out and opening the profile through a new launch shows the saved name and the
        // switch still off, read back from the preferences.
        m.onBackPressed(); idle()
        val again = openProfile()
        assertEquals("سامي أحمد", again.findViewById<TextView>(R.id.text_show_name_user).text.toString())
        assertFalse(again.findViewById<SwitchMaterial>(R.id.switch_sound_profile).isChecked)
    }

    @Test
    fun nameNeedsFourLettersAndReachesTheSignedInUser() {
        // A signed-in user with a stored document and a country path, so the country row is shown
        // and an accepted name must reach users/uid too.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("profile-token", null)); idle()
        val uid = FirebaseAuth.getInstance().uid!!
        val user = FirebaseFirestore.getInstance().collection("users").document(uid)
        user.set(mapOf("uid" to uid, "name" to "قديم", "image" to "2")); idle()
        preferences.edit().putString("name", "قديم").putString("userImage", "2")
            .putString("pathCountry", "flags/eg.png").putString("userName", "old").commit()
        val m = openProfile()
        assertEquals(View.VISIBLE, m.findViewById<View>(R.id.lay_country_profile).visibility)
        assertEquals(SplashScreen.getNameCountry(m, "flags/eg.png"), m.findViewById<TextView>(R.id.text_country_profile).text.toString())

        // Whitespace alone counts as empty and gets the please-input error, and three letters get
        // low_name. Neither changes the stored name or the label.
        assertEquals(m.getString(R.string.please_input_your_name), saveName(m, "   ").error.toString())
        assertEquals(m.getString(R.string.low_name), saveName(m, "علي").error.toString())
        assertEquals("قديم", preferences.getString("name", null))
        assertEquals("قديم", m.findViewById<TextView>(R.id.text_name_profile).text.toString())

        // Four letters is the shortest name accepted here; it is stored in the preferences and in
        // the user's document.
        assertEquals(null, saveName(m, "هناء").error)
        assertEquals("هناء", preferences.getString("name", null))
        var stored: String? = null
        // The listener runs once idle lets the read complete.
        user.get().addOnSuccessListener { stored = it.getString("name") }; idle()
        assertEquals("هناء", stored)
    }
}
