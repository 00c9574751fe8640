/*
 * Drives the online challenge under Robolectric. It covers searching for an opponent from the main
 * screen and playing the two-player question screen against the virtual challenger. It also covers
 * the dialogs that end, time out or interrupt a match. Each test starts signed in with a seeded
 * profile and checks results through the shared preferences, the Firestore challengeFinder
 * collection, the game activity's score fields and the dialog fragments on screen. Background work
 * is awaited by until, and network loss is simulated by clearing the active network of the shadow
 * ConnectivityManager.
 */
package com.dravezo.tahadiy

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.*
import com.dravezo.tahadiy.Activity.MainActivity
import com.dravezo.tahadiy.Activity.QuestionVRTwoPlayerOnline
import com.dravezo.tahadiy.Activity.SplashScreen.Companion.COUNT_END_CHALLENGE
import com.dravezo.tahadiy.DialogsFragment.*
import com.dravezo.tahadiy.MyInterface.OnButtonDialogClick
import com.dravezo.tahadiy.TestSupport.dialog
import com.dravezo.tahadiy.TestSupport.dialogs
import com.dravezo.tahadiy.TestSupport.idle
import com.dravezo.tahadiy.TestSupport.idleFor
import com.dravezo.tahadiy.TestSupport.preferences
import com.dravezo.tahadiy.ViewPagerFragmentsOnline.FindChallengeToPlay.RandomChallenge
import com.google.firebase.auth.*
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OnlineChallengeTest {
    @Before
    fun signIn() {
        // reset runs first, so the sign-in starts from a signed-out Firebase with its Firestore
        // persistence cleared.
        TestSupport.reset()
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("tok-a", null)); idle()
        // Seeds the local profile; the degree of 10 is the baseline that later degree checks count
        // from unless a test overrides it.
        preferences.edit().putString("name", "أحمد").putString("userImage", "3").putString("pathCountry", "flags/eg.png")
            .putString("userName", "ahmad_1").putFloat("degree", 10f).commit()
    }

    /**
     * Polls ok up to 400 times. Each round advances the looper clock by ms, then sleeps 2 ms of
     * real time so work on other threads can progress, then idles. With the default 100 ms this
     * allows 40 s of looper time, and with 1000 ms it allows 400 s. The test fails if ok never
     * holds.
     */
    private fun until(ms: Long = 100, ok: () -> Boolean) {
        repeat(400) { if (ok()) return; idleFor(ms); Thread.sleep(2); idle() }
        fail()
    }

    private fun degree() = preferences.getFloat("degree", 0f)
    private fun click(root: View, id: Int) = root.findViewById<View>(id).performClick().also { idle() }
    /**
     * Counts the documents in challengeFinder; idling first makes the query's result available
     * when it is read.
     */
    private fun finder() = FirebaseFirestore.getInstance().collection("challengeFinder").get().also { idle() }.result.size()
    private fun noInternet() = shadowOf(TestSupport.context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
    /**
     * Read when the test class is instantiated, which is before signIn runs; it is the opponent
     * passed to the game and named in its toasts.
     */
    private val challenger = RandomChallenge.getInstance(TestSupport.context).user
    private fun vr(difficult: String) = Intent(TestSupport.context, QuestionVRTwoPlayerOnline::class.java)
        .putExtra("extraCountry", challenger).putExtra("difficult_challenge_online", difficult)

    /**
     * Opens a search and returns the intent of the game it starts. While searching, one
     * challengeFinder entry exists, and once the start button appears it is gone.
     * nextStartedActivity consumes the intent, so each call sees only its own start.
     */
    private fun searchVirtual(main: MainActivity): Intent {
        click(main.window.decorView, R.id.lay_find_challenge)
        assertEquals(1, finder())
        until(1000) { dialogs(main).any { it.view?.findViewById<View>(R.id.btn_start_play_online) != null } }
        assertEquals(0, finder())
        click(dialog<DialogSearchChallenge>(main).requireView(), R.id.btn_start_play_online)
        until { shadowOf(main).peekNextStartedActivity() != null }
        return shadowOf(main).nextStartedActivity
    }

    /**
     * setup takes the activity through create, start and resume with the given intent.
     */
    private fun game(intent: Intent) = Robolectric.buildActivity(QuestionVRTwoPlayerOnline::class.java, intent).setup().get()

    /**
     * Waits until the answer buttons are enabled. When right is true it taps the button whose text
     * equals a4 of the latest question, otherwise the first other button; the tests treat a4 as
     * the correct answer.
     */
    private fun answer(g: QuestionVRTwoPlayerOnline, right: Boolean) {
        until { g.arrayButton!![0].isEnabled }
        val a4 = g.arrayThisLevelQuestion.last().a4
        g.arrayButton!!.first { (it.text == a4) == right }.performClick(); idle()
    }

    /**
     * Hands the game's end back to the main screen with result code 0 and no data.
     */
    private fun back(main: MainActivity, intent: Intent) = shadowOf(main).receiveResult(intent, 0, null).also { idle() }

    @Test
    fun searchAndWinAgainstTheVirtualChallenger() {
        // A degree of 3 is too low to search, so the first tap opens the ad offer, and watching it
        // adds 10: 3 + 10 = 13.
        preferences.edit().putFloat("degree", 3f).commit()
        val main = TestSupport.startMain()
        val root = main.window.decorView
        click(root, R.id.lay_find_challenge)
        click(dialog<DialogPlusDegree>(main).requireView(), R.id.btn_watch_ad)
        assertEquals(13f, degree())
        // Picks the difficulty whose radio button has tag 2; the search then takes 5, so 13 − 5 =
        // 8.
        TestSupport.views(root).filterIsInstance<RadioButton>().first { it.tag == "2" }.performClick()
        val intent = searchVirtual(main)
        assertEquals(8f, degree())
        val g = game(intent)
        repeat(3) { answer(g, true) }
        until { dialogs(g).any { it is DialogEndChallengeOnlineCurrent } }
        assertEquals(28f, degree()) // 8 + the cost back + 3 steps of 5 for difficulty 2
        val end = dialog<DialogEndChallengeOnlineCurrent>(g).requireView()
        assertEquals("رصيدك الآن 28 درجة", end.findViewById<TextView>(R.id.text_end_new_degree).text)
        click(end, R.id.image_add_friend)
        until { end.findViewById<View>(R.id.image_add_friend).visibility == View.GONE }
        click(end, R.id.btn_exit_end_challenge)
        assertTrue(g.isFinishing)
        back(main, intent)
        // dialog throws when no such dialog exists, so this lookup alone asserts that the share
        // offer appears.
        dialog<DialogShowShareAppWithFriend>(main)
    }

    @Test
    fun eachAnswerScoresForWhoGaveItAndOnlyThreeApartEnds() {
        val g = game(vr("1"))
        until { ShadowToast.getTextOfLatestToast() != null } // the expert answers within 3 s
        val toast = ShadowToast.getTextOfLatestToast()
        assertTrue(toast, toast.contains(challenger.name))
        // The toast names the challenger and tells whether it was right; its score is 1 when the
        // toast contains صحيحة, otherwise −1.
        val its = g.degreeChallengeTwo
        assertEquals(if (toast.contains("صحيحة")) 1 else -1, its)
        var mine = 0
        // Wrong answers lower the player's score by one until it trails by 3. From its = 1 that
        // takes two answers (0, −1, −2); from its = −1 it takes four. Each round asserts that no
        // loss dialog appears early and that the challenger's score stays put.
        while (its - mine < 3) {
            assertFalse(dialogs(g).any { it is DialogEndChallengeOnlineWorn })
            answer(g, false); mine--
            assertEquals(mine to its, g.degreeChallengeOne to g.degreeChallengeTwo)
        }
        until { dialogs(g).any { it is DialogEndChallengeOnlineWorn } }
        // The lost game leaves the seeded degree of 10 unchanged.
        assertEquals(10f, degree())
    }

    @Test
    fun backAsksAndTheTimeRunningOutEndsTheGame() {
        val c = Robolectric.buildActivity(QuestionVRTwoPlayerOnline::class.java, vr("4")).setup()
        val g = c.get()
        until { g.arrayButton!![0].isEnabled }
        // Twice, back opens the exit dialog and cancel closes it without leaving the game.
        repeat(2) {
            g.onBackPressed(); idle()
            click(dialog<DialogExitFromChallenge>(g).requireView(), R.id.button_cancel_dialog_exit_challenge)
        }
        assertFalse(g.isFinishing)
        noInternet() // the challenger's answer cannot arrive
        // 16.1 s of looper time with no answer from either side runs the question timer out.
        idleFor(16100); idle()
        val out = dialog<DialogTimeOutForChallengeOnline>(g).requireView()
        // The shown degree is the seeded 10, with two spaces before the word.
        assertEquals("10.0  درجة", out.findViewById<TextView>(R.id.text_show_degree).text)
        assertEquals(0 to 0, g.degreeChallengeOne to g.degreeChallengeTwo)
        c.recreate(); idle() // a rotation keeps the degree
        val again = dialog<DialogTimeOutForChallengeOnline>(c.get()).requireView()
        assertEquals("10.0  درجة", again.findViewById<TextView>(R.id.text_show_degree).text)
        click(again, R.id.btn_exit)
        assertTrue(c.get().isFinishing)
    }

    @Test
    fun anAnswerHeldUpByTheInternetIsDroppedOnceTheQuestionIsAnsweredOrTheGameStops() {
        // Keeps the current network info so online can restore it after noInternet cleared it.
        val net = TestSupport.context.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        fun online() = shadowOf(TestSupport.context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(net)
        val c = Robolectric.buildActivity(QuestionVRTwoPlayerOnline::class.java, vr("1")).setup()
        val g = c.get()
        until { g.arrayButton!![0].isEnabled }
        noInternet(); idleFor(3000) // the challenger's answer waits for the internet
        answer(g, true)
        // Real time is slept, not looper time, so the challenger's waiting thread can see the
        // network again.
        online(); Thread.sleep(1500)
        until { g.arrayButton!![0].isEnabled }
        // Two questions loaded and a score of 1 to 0: the challenger's held-up answer to the first
        // question was dropped once the player answered.
        assertEquals(listOf(2, 1, 0), listOf(g.arrayThisLevelQuestion.size, g.degreeChallengeOne, g.degreeChallengeTwo))
        noInternet(); idleFor(3000)
        // Answers the second question and stops the activity while the challenger's answer is held
        // up again.
        g.arrayButton!![0].performClick(); c.pause().stop()
        Thread.sleep(1500) // the challenger's wait gives up
        online(); repeat(20) { idleFor(100); Thread.sleep(20) }
        // No third question is loaded after the game stopped.
        assertEquals(2, g.arrayThisLevelQuestion.size)
    }

    @Test
    fun leavingWhileTheVirtualGameWaitsForTheInternetEndsTheWait() {
        var crash: Throwable? = null
        // Exceptions on background threads do not fail the test by themselves, so the default
        // handler records them for the final assertion.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash = e }
        val main = TestSupport.startMain()
        click(main.window.decorView, R.id.lay_find_challenge)
        until(1000) { dialogs(main).any { it.view?.findViewById<View>(R.id.btn_start_play_online) != null } }
        // The game is started offline, so the virtual game waits for the internet; tapping the
        // offline play item then leaves it.
        noInternet()
        click(dialog<DialogSearchChallenge>(main).requireView(), R.id.btn_start_play_online)
        idleFor(1500)
        click(main.window.decorView, R.id.item_play_offline)
        Thread.sleep(1500); idle()
        // Clears the handler installed above before asserting.
        Thread.setDefaultUncaughtExceptionHandler(null)
        assertNull(crash)
    }

    @Test
    fun shareIsOfferedAfterEveryFourthFinishedChallengeUntilTurnedOff() {
        // Seeds the end-of-challenge counter at 3 and a degree of 15 for the repeated searches.
        preferences.edit().putInt(COUNT_END_CHALLENGE, 3).putFloat("degree", 15f).commit()
        val main = TestSupport.startMain()
        back(main, searchVirtual(main))
        // With the counter seeded at 3, the first return offers nothing and the second offers
        // sharing.
        assertFalse(dialogs(main).any { it is DialogShowShareAppWithFriend })
        back(main, searchVirtual(main))
        val share = dialog<DialogShowShareAppWithFriend>(main).requireView()
        // Ticking the box and choosing later turns the offer off; even with the counter set to 8,
        // the next return shows nothing.
        share.findViewById<CheckBox>(R.id.check_not_show_again).isChecked = true
        click(share, R.id.btn_later_share_app)
        preferences.edit().putInt(COUNT_END_CHALLENGE, 8).commit()
        back(main, searchVirtual(main))
        assertFalse(dialogs(main).any { it is DialogShowShareAppWithFriend })
    }

    @Test
    fun rotationWhileSearchingOrCountingDownClosesTheSearch() {
        // startMain marks the tours as seen and passes the splash once; each round then builds
        // MainActivity directly.
        TestSupport.startMain()
        // The first round recreates while the search runs, and the second does so after the start
        // button appeared.
        for (counting in listOf(false, true)) {
            val ctrl = Robolectric.buildActivity(MainActivity::class.java).setup().also { idleFor(1000) }
            click(ctrl.get().window.decorView, R.id.lay_find_challenge)
            if (counting) until(1000) { dialogs(ctrl.get()).any { it.view?.findViewById<View>(R.id.btn_start_play_online) != null } }
            // After a recreate and 16 s of looper time, neither a search dialog nor a started game
            // may remain.
            ctrl.recreate(); idleFor(16000)
            assertTrue(dialogs(ctrl.get()).none { it is DialogSearchChallenge })
            assertNull(shadowOf(ctrl.get()).peekNextStartedActivity())
        }
    }

    @Test
    fun startDialogShowsEachMatchsPlayersAndClosesAtARotation() {
        val ctrl = Robolectric.buildActivity(MainActivity::class.java).setup()
        var pressed = 0
        val press = object : OnButtonDialogClick { override fun onClickButton(v: View?) { pressed++ } }
        // copy gives a second player with another name, so the dialogs can be told apart; dialog
        // returns the last added, which is the newest.
        fun show(name: String) = DialogStartPlayOnline.getDialog(challenger, challenger.copy(name = name), press)
            .show(ctrl.get().supportFragmentManager, null).also { idle() }
        show("سامي")
        click(dialog<DialogStartPlayOnline>(ctrl.get()).requireView(), R.id.btn_start_play_online)
        show("علي")
        val view = dialog<DialogStartPlayOnline>(ctrl.get()).requireView()
        assertEquals("علي", view.findViewById<TextView>(R.id.name_challenge).text)
        // The rotation removes the dialog without calling the callback, so pressed stays at 1 from
        // the first dialog's tap.
        ctrl.recreate(); idleFor(16000)
        assertTrue(dialogs(ctrl.get()).none { it is DialogStartPlayOnline })
        assertEquals(1, pressed)
    }
}
