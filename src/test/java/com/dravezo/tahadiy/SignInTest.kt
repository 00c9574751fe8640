/*
 * Covers signing in with Google from the main screen. This includes the no-internet dialog, the
 * country picker answered before sign-in, and the result returned by the Google sign-in activity.
 * It checks what a successful, cancelled or timed-out sign-in leaves in the UI, the shared
 * preferences, Firebase Auth and the users collection. startSignIn runs the common steps up to the
 * sign-in intent, and each result is then delivered by hand through the shadow activity.
 */
package com.dravezo.tahadiy

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.tahadiy.Activity.MainActivity
import com.dravezo.tahadiy.Activity.SplashScreen
import com.dravezo.tahadiy.DialogsFragment.DialogNoInternet
import com.dravezo.tahadiy.DialogsFragment.DialogSelectYourCountry
import com.dravezo.tahadiy.DialogsFragment.DialogShowMessage
import com.dravezo.tahadiy.DialogsFragment.WaitDialog
import com.dravezo.tahadiy.Encapsulation.User.UserThisApp
import com.dravezo.tahadiy.TestSupport.idle
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @Before
    fun setUp() = TestSupport.reset()

    /**
     * A RecyclerView only creates rows for the area it has laid out, so laying it out 20000 px
     * tall makes every country row a child. The list is returned in child order.
     */
    private fun rows(d: DialogSelectYourCountry): List<View> {
        val rec = d.requireView().findViewById<RecyclerView>(R.id.rec_select_country)
        rec.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rec.layout(0, 0, 700, 20000)
        return (0 until rec.childCount).map { rec.getChildAt(it) }
    }

    private fun name(row: View) = row.findViewById<TextView>(R.id.text_country_name).text.toString()

    /** Taps sign-in, picks the country at [row] and returns the Google sign-in intent started. */
    private fun startSignIn(main: MainActivity, row: Int = 0): Intent {
        main.findViewById<View>(R.id.btn_sign_in_with_google).performClick(); idle()
        rows(TestSupport.dialog<DialogSelectYourCountry>(main))[row].performClick(); idle()
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, started.intent.action)
        assertTrue(TestSupport.dialog<WaitDialog>(main).isAdded)
        return started.intent
    }

    /**
     * Text of the most recent message dialog; throws if none is shown.
     */
    private fun error(main: MainActivity) =
        TestSupport.dialog<DialogShowMessage>(main).requireView().findViewById<TextView>(R.id.text_show_message).text.toString()

    @Test
    fun newUserSignsInOnTheOnlineTabAndIsStored() {
        val main = TestSupport.startMain()
        val cm = main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetworkInfo
        // With no active network, tapping sign-in shows the no-internet dialog instead of the
        // picker; the saved network info is restored afterwards.
        shadowOf(cm).setActiveNetworkInfo(null)
        main.findViewById<View>(R.id.btn_sign_in_with_google).performClick(); idle()
        TestSupport.dialog<DialogNoInternet>(main).dismiss(); idle()
        shadowOf(cm).setActiveNetworkInfo(network)

        main.findViewById<View>(R.id.btn_sign_in_with_google).performClick(); idle()
        val dialog = TestSupport.dialog<DialogSelectYourCountry>(main)
        val names = rows(dialog).map(::name)
        // The country_random entries come first in their array order, and the rest follow sorted
        // by String order. The row count equals the country array's length.
        val first = main.resources.getStringArray(R.array.country_random).map { SplashScreen.getNameCountry(main, it) }
        assertEquals(first, names.take(first.size))
        val rest = names.drop(first.size)
        assertEquals(rest.sorted(), rest)
        assertEquals(main.resources.getStringArray(R.array.country).size, names.size)
        val search = dialog.requireView().findViewById<EditText>(R.id.search_country)
        // Searching a name narrows the list to that row; clearing the text restores the full list
        // in its original order.
        search.setText("الأردن"); idle()
        assertEquals(listOf("الأردن"), rows(dialog).map(::name))
        search.setText(""); idle()
        assertEquals(names, rows(dialog).map(::name))
        search.setText("الأردن"); idle()
        // Choosing the country saves its flag path, then the Google sign-in activity is started
        // for a result with RC_SIGN_IN.
        rows(dialog)[0].performClick(); idle()
        assertEquals("flags/jo.png", TestSupport.preferences.getString("pathCountry", null))
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(SplashScreen.RC_SIGN_IN, started.requestCode)

        // Delivers RESULT_OK carrying a GoogleSignInAccount in the extras, the shape of a
        // successful sign-in result.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, GoogleSignInAccount("token-sami", "سامي علي", "sami@example.com", "g1")))
        idle()
        val uid = FirebaseAuth.getInstance().uid!!
        assertTrue(TestSupport.dialogs(main).none { it is WaitDialog && it.isAdded })
        assertEquals("سامي علي", main.findViewById<TextView>(R.id.text_show_name_user).text.toString())
        assertEquals(View.GONE, main.findViewById<View>(R.id.btn_sign_in_with_google).visibility)
        val tabs = main.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("تحدي", "أصدقائي"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        var stored: UserThisApp? = null
        FirebaseFirestore.getInstance().collection("users").document(uid).get()
            .addOnSuccessListener { stored = it.toObject(UserThisApp::class.java) }
        idle()
        val userName = TestSupport.preferences.getString("userName", "")!!
        assertTrue(userName.isNotEmpty())
        // The stored user has an empty first field, image "0", the account name, a generated
        // non-empty user name and the chosen flag path. The uid is also kept in the preferences.
        assertEquals(UserThisApp("", uid, "0", "سامي علي", userName, "flags/jo.png"), stored)
        assertEquals(uid, TestSupport.preferences.getString("uid", null))
        // the request badge follows the user who just signed in
        FirebaseFirestore.getInstance().document("userFriends/$uid/canFriends/other").set(mapOf("newNotification" to true))
        idle()
        // A single canFriends document with newNotification true shows a badge count of 1.
        assertEquals("1", main.findViewById<TextView>(R.id.text_count_new_notification).text.toString())
    }

    @Test
    fun cancelledOrTimedOutSignInShowsTheErrorAndStaysSignedOut() {
        val main = TestSupport.startMain()
        // A cancelled result shows the failure message, removes the wait dialog and keeps the
        // sign-in button.
        shadowOf(main).receiveResult(startSignIn(main), Activity.RESULT_CANCELED, null)
        idle()
        assertEquals("فشل تسجيل الدخول", error(main))
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(TestSupport.dialogs(main).none { it is WaitDialog && it.isAdded })
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btn_sign_in_with_google).visibility)

        TestSupport.dialog<DialogShowMessage>(main).dismiss(); idle()
        // Picking row 1 and delivering no result, 61 s of looper time makes the sign-in give up
        // with the retry error. It again leaves no signed-in user and no stored user.
        startSignIn(main, 1)
        TestSupport.idleFor(61_000)
        assertEquals("خطا يرجى اعادة المحاولة", error(main))
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(TestSupport.dialogs(main).none { it is WaitDialog && it.isAdded })
        // Starting at −1 tells a listener that never ran apart from an empty collection.
        var users = -1
        FirebaseFirestore.getInstance().collection("users").get().addOnSuccessListener { users = it.size() }
        idle()
        assertEquals(0, users)
    }
}
