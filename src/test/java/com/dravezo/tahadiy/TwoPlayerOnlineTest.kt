/*
 * Drives a whole online match between this device and "ali_2" through the in-memory Firestore,
 * with the test writing the documents the other side would write. Every test signs in first and
 * stores a profile with degree 20. pair() then starts MainActivity, starts a search and pairs it.
 * start() goes on to press start, confirm for b and open QuestionTwoPlayerOnline from the intent
 * MainActivity launched. The degree asserts count from 20, and pressing start takes 5 of it.
 */
package com.dravezo.tahadiy

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dravezo.tahadiy.Activity.MainActivity
import com.dravezo.tahadiy.Activity.QuestionTwoPlayerOnline
import com.dravezo.tahadiy.Activity.SplashScreen.Companion.EXTRA_TIME_STAMP
import com.dravezo.tahadiy.Activity.SplashScreen.Companion.KEY_ANSWER_FOUR
import com.dravezo.tahadiy.Activity.SplashScreen.Companion.KEY_NUMBER_QUESTION
import com.dravezo.tahadiy.Activity.SplashScreen.Companion.KEY_TIMESTAMP_LOCALE
import com.dravezo.tahadiy.Activity.SplashScreen.Companion.sortId
import com.dravezo.tahadiy.DialogsFragment.*
import com.dravezo.tahadiy.TestSupport.dialog
import com.dravezo.tahadiy.TestSupport.idle
import com.dravezo.tahadiy.TestSupport.idleFor
import com.dravezo.tahadiy.TestSupport.preferences
import com.google.firebase.auth.*
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The test plays the pairing server and the other device "ali_2" (b); this device, "sami_1", writes the questions. */
@RunWith(RobolectricTestRunner::class)
class TwoPlayerOnlineTest {
    private val db get() = FirebaseFirestore.getInstance()
    private val b = "uid-b"
    private lateinit var a: String
    private lateinit var main: MainActivity
    private var time = 0L
    /**
     * sortId(a, b) gives the id both players share, so each device reaches this same question
     * document; a is lateinit, so q can only be used after signIn.
     */
    private val q get() = db.document("challengeUser/${sortId(a, b)}/question/question")
    /**
     * get() completes only once the main looper runs, so idle() must come before reading result;
     * without a path it reads the question document.
     */
    private fun doc(path: String = q.path) = db.document(path).get().also { idle() }.result
    private fun degree() = preferences.getFloat("degree", 0f)
    /**
     * Idling after the click lets posted writes and snapshot callbacks arrive before the next
     * assert.
     */
    private fun click(root: View, id: Int) = root.findViewById<View>(id).performClick().also { idle() }

    @Before
    fun signIn() {
        TestSupport.reset()
        // Sign-in completes on the main looper, so uid stays null until idle() runs.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("tok-a", null)); idle()
        a = FirebaseAuth.getInstance().uid!!
        // commit() writes synchronously, so the activities started next already see this profile.
        preferences.edit().putString("name", "سامي").putString("userImage", "3").putString("pathCountry", "flags/eg.png")
            .putString("userName", "sami_1").putFloat("degree", 20f).commit()
    }

    /** Searches; the server pairs the search with b's and drops the finder entry. The search dialog's view. */
    private fun pair(): View {
        main = TestSupport.startMain()
        click(main.window.decorView, R.id.lay_find_challenge)
        // The search's local timestamp becomes a's key in the pair; b's time is 1000 ms later, so
        // a key of 5000 gives 6000, which the game intent must carry as EXTRA_TIME_STAMP.
        val key = doc("challengeFinder/$a").getLong(KEY_TIMESTAMP_LOCALE)!!
        time = key + 1000
        // The five fields are keyed by one player's uid and describe the other player: a's entries
        // hold ali's details and b's entries hold sami's.
        fun who(u: String, id: String, image: String, name: String, userName: String, country: String) = mapOf(u + "U_ID" to id,
            u + "IMAGE" to image, u + "NAME" to name, u + "USER_NAME" to userName, u + "COUNTY_PATH" to country)
        db.document("challengeUser/pair").set(mapOf(a to key, b to time) + who(a, b, "5", "علي", "ali_2", "flags/sa.png") +
            who(b, a, "3", "سامي", "sami_1", "flags/eg.png"))
        // Removing the finder entry only after the pair document exists, as the server does, is
        // what lets the dialog show the opponent.
        db.document("challengeFinder/$a").delete(); idle()
        return dialog<DialogSearchChallenge>(main).requireView()
    }

    /**
     * Merging keeps the question fields already written; storing ali_2 with the shared time is b's
     * confirmation.
     */
    private fun confirm() = q.set(mapOf("ali_2" to time), SetOptions.merge()).also { idle() }
    /**
     * idleFor(1500) waits until the first question is loaded and its buttons are enabled.
     */
    private fun game(intent: Intent) = Robolectric.buildActivity(QuestionTwoPlayerOnline::class.java, intent).setup().get()
        .also { idle(); idleFor(1500); assertTrue(it.arrayButton!![0].isEnabled) }
    private fun start() = click(pair(), R.id.btn_start_play_online).let { confirm(); game(shadowOf(main).nextStartedActivity) }

    @Test
    fun pairedGameEndsWithTheDegreesComputedHere() {
        val found = pair()
        assertEquals("علي", found.findViewById<TextView>(R.id.name_challenge).text)
        click(found, R.id.btn_start_play_online)
        // Pressing start costs 5 of the 20 and writes question number 0 before b has confirmed.
        assertEquals(15f, degree())
        assertEquals(0L, doc().getLong(KEY_NUMBER_QUESTION))
        confirm()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(time, intent.getLongExtra(EXTRA_TIME_STAMP, 0))
        val g = game(intent)
        // The right answer is the button whose text equals KEY_ANSWER_FOUR of the current question
        // document.
        fun right() = g.arrayButton!!.first { it.text == doc().getString(KEY_ANSWER_FOUR) }.performClick().also { idle() }
        fun next() { idleFor(1000); idle(); idleFor(1500); assertTrue(g.arrayButton!![0].isEnabled) }
        right()
        next()
        assertEquals(1L, doc().getLong(KEY_NUMBER_QUESTION))
        // b answers wrongly, which scores -1; the game should show 1 to -1 and a toast naming b.
        q.update(mapOf("whoAnswer" to b, "typeAnswer" to false, "answer" to "x", "degree_$b" to -1)); idle()
        assertEquals(1 to -1, g.degreeChallengeOne to g.degreeChallengeTwo)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("علي"))
        next()
        right()
        // After the last right answer, 1000 ms pass before endChallenge is written.
        idleFor(1000); idle()
        assertEquals(true, doc().getBoolean("endChallenge"))
        assertEquals(30f, degree()) // 15 + the cost back + 2 steps of 5 for difficulty 3
        click(dialog<DialogEndChallengeOnlineCurrent>(g).requireView(), R.id.image_add_friend)
        // The friend request is written under b's canFriends, keyed by a.
        assertTrue(doc("userFriends/$b/canFriends/$a").exists())
    }

    @Test
    fun leavingGoesThroughTheDocumentAndTheOneWhoStaysWins() {
        val g = start()
        g.onBackPressed(); idle()
        click(dialog<DialogExitFromChallenge>(g).requireView(), R.id.button_exit_dialog_exit_challenge)
        assertTrue(g.isFinishing)
        // Leaving records the leaver's uid in exitChallenge.
        assertEquals(a, doc().get("exitChallenge"))
        val g2 = start()
        // When b leaves, the score shown for this device is "0".
        q.update(mapOf("exitChallenge" to b)); idle()
        assertEquals("0", dialog<DialogEndChallengeOnlineCurrent>(g2).requireView().findViewById<TextView>(R.id.text_end_degree_device_owner).text)
        assertEquals(25f, degree()) // 20 - 5 - 5, then + 5 + 10
    }

    @Test
    fun nobodyAnsweringByTheSharedEndTimeShowsTheTimeOut() {
        val g = start()
        // 17600 ms without any answer passes the end time both devices share; the cost of 5 is not
        // returned.
        idleFor(17600); idle()
        click(dialog<DialogTimeOutForChallengeOnline>(g).requireView(), R.id.btn_exit)
        assertTrue(g.isFinishing)
        assertEquals(15f, degree())
    }

    @Test
    fun anUnconfirmedStartSearchesAgain() {
        val found = pair()
        click(found, R.id.btn_start_play_online)
        // Without b's confirmation, 25000 ms later a new search has started, the finder entry is
        // written again, the cost stays taken and no game opens.
        idleFor(25000); idle()
        assertNotSame(found, dialog<DialogSearchChallenge>(main).requireView())
        assertTrue(doc("challengeFinder/$a").exists())
        assertEquals(15f, degree())
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
