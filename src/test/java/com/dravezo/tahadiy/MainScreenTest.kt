/*
 * Exercises the main screen: the first-run tour, bottom navigation and where back leads, the
 * rating prompt on back, a request badge fed live by Firestore documents, and which dialogs
 * survive a recreate. Extension helpers on MainActivity read texts and visibility, and click
 * bottom-nav items through the nav view's own item views, idling after each click. Each test
 * starts from TestSupport.reset() and reads stored counters through the shared preferences. Tests
 * that need a signed-in user sign in with a Google credential before main starts.
 */
package com.dravezo.tahadiy

import android.content.Intent
import android.view.*
import android.widget.*
import com.dravezo.tahadiy.Activity.MainActivity
import com.dravezo.tahadiy.Activity.SplashScreen
import com.dravezo.tahadiy.DialogsFragment.*
import com.dravezo.tahadiy.Fragments.*
import com.dravezo.tahadiy.TestSupport.dialogs
import com.dravezo.tahadiy.TestSupport.idle
import com.dravezo.tahadiy.TestSupport.idleFor
import com.dravezo.tahadiy.TestSupport.preferences
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.*
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowInstrumentation

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @Before
    fun setUp() = TestSupport.reset()

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Checks only the view's own visibility, unlike on(), which needs every ancestor shown and
     * returns false for a missing view.
     */
    private fun MainActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun MainActivity.tab() = supportFragmentManager.findFragmentById(R.id.frame_layout_main)
    private fun MainActivity.tap(id: Int) = findViewById<BottomNavigationView>(R.id.bottom_nav).findViewById<View>(id).performClick().also { idle() }
    private fun MainActivity.on(id: Int) = findViewById<View?>(id)?.isShown == true
    /**
     * Searches the whole window for a shown TextView with exactly this text; used to tell whether
     * a tour bubble is up.
     */
    private fun MainActivity.shows(t: String) = TestSupport.views(window.decorView).any { it is TextView && it.isShown && it.text == t }

    /**
     * Each tour step shows in turn with the offline item disabled until the last confirm;
     * afterwards the default name and 15 points show. Back from the profile lands on the online
     * page, not the offline page opened before it. A second launch skips the tour, and the
     * add-degree dialog mentions 10 points, so the watched ad takes the balance from 15 to 25.
     */
    @Test
    fun newUserTourToolbarTabsAndDegree() {
        val m = TestSupport.startMain(tour = true).also { idleFor(1000) }
        val nav = m.findViewById<BottomNavigationView>(R.id.bottom_nav)
        for (text in m.resources.getStringArray(R.array.help_play_online_or_offline)) {
            assertTrue(m.shows(text))
            // The offline item stays disabled for as long as any tour step is up.
            assertFalse(nav.menu.findItem(R.id.item_play_offline).isEnabled)
            TestSupport.byText(m.window.decorView, "حسنا").performClick(); idleFor(1000)
        }
        assertFalse(m.shows("حسنا"))
        assertTrue(nav.menu.findItem(R.id.item_play_offline).isEnabled)
        assertEquals("UN KNOW", m.text(R.id.text_show_name_user))
        assertEquals("15", m.text(R.id.text_show_degree))

        m.tap(R.id.item_play_offline)
        assertTrue(m.tab() is QuestionOfflineFragment)
        assertEquals(3, m.findViewById<TabLayout>(R.id.tab_layout).tabCount)
        m.tap(R.id.item_me)
        assertTrue(m.tab() is ProfileFragment)
        assertFalse(m.shown(R.id.app_bar_act_main))
        // Back from the profile returns to the online page rather than to the offline page opened
        // before it.
        m.onBackPressed(); idle()
        assertTrue(m.tab() is QuestionOnlineFragment)
        assertTrue(m.shown(R.id.app_bar_act_main))
        m.findViewById<View>(R.id.lay_info_user).performClick(); idle()
        assertTrue(m.tab() is ProfileFragment)

        // After 2000 ms of idling the splash screen has started main; building that intent gives a
        // second main on which the tour is already done.
        val splash = TestSupport.launch().also { idleFor(2000) }
        val ctrl = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        val main = ctrl.get().also { idleFor(1000) }
        assertFalse(main.shows("حسنا"))
        main.findViewById<View>(R.id.lay_degree).performClick(); idle()
        val plus = dialogs(main).filterIsInstance<DialogPlusDegree>().single().requireView()
        assertTrue(plus.findViewById<TextView>(R.id.text_message_plus_degree).text.contains("10"))
        plus.findViewById<View>(R.id.btn_watch_ad).performClick()
        ctrl.pause(); idle(); ctrl.resume(); idle() // the ad screen covers it, then closes
        assertEquals(25f, preferences.getFloat("degree", 0f))
        assertEquals("25", main.text(R.id.text_show_degree))
    }

    /**
     * Selecting tab 2 and then tab 1 within about 50 ms, then idling once, still leaves both the
     * play card and the add-player card shown. Switching to online and back twice brings each
     * page's own content back every time.
     */
    @Test
    fun quickSwipesKeepThePlayCardAndTabsComeBackWithTheirPages() {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("tabs-token", null)); idle()
        val m = TestSupport.startMain()
        m.tap(R.id.item_play_offline)
        for (page in listOf(2, 1)) { m.findViewById<TabLayout>(R.id.tab_layout).getTabAt(page)!!.select(); Thread.sleep(50) }
        idle()
        assertTrue(m.on(R.id.card_play_offline) && m.on(R.id.card_add_player))
        repeat(2) {
            m.tap(R.id.item_play_online)
            assertTrue(m.on(R.id.lay_find_challenge))
            m.tap(R.id.item_play_offline)
            assertTrue(m.on(R.id.card_select_time))
        }
    }

    private fun tapStar(m: MainActivity, star: Int) {
        val bar = TestSupport.dialog<DialogRateApp>(m).requireView().findViewById<RatingBar>(R.id.like)
        // Stars are laid out right to left, so star s is centred at (5 - s + 0.5) / 5 of the inner
        // width: star 5 at 0.1, star 2 at 0.7.
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * (5 - star + 0.5f) / 5 // right to left
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // A down then an up at the same point, with zero event times, is read by the bar as a
            // tap at that position.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.height / 2f, 0))
        idle()
    }

    /**
     * The counter key starts absent (-1) and the first back only leaves the offline page. Back on
     * the home page stores 1 and shows the prompt; two stars open feedback and message dialogs and
     * start nothing. The next back stores 2 and finishes. From a stored 4 the prompt shows again
     * and five stars open the store page. From 8, after that rating, back finishes with no dialog.
     */
    @Test
    fun backLeavesOrAsksForRatingEveryFourth() {
        val m = TestSupport.startMain()
        fun count() = preferences.getInt(SplashScreen.KEY_REAT_APP, -1)
        m.tap(R.id.item_play_offline)
        m.onBackPressed(); idle()
        assertTrue(m.tab() is QuestionOnlineFragment)
        assertEquals(-1, count())

        m.onBackPressed(); idle()
        assertFalse(m.isFinishing || count() != 1)
        tapStar(m, 2)
        assertEquals(listOf(DialogFeedback::class, DialogShowMessage::class), dialogs(m).map { it::class })
        assertEquals(null, shadowOf(m).nextStartedActivity)
        dialogs(m)[0].requireView().findViewById<View>(R.id.btn_cancel_feedback).performClick()
        dialogs(m)[1].requireView().findViewById<View>(R.id.btn_exit_dialog).performClick(); idle()

        m.onBackPressed(); idle()
        assertTrue(m.isFinishing && count() == 2)
        // Lets the same activity be used again for the next back press.
        shadowOf(m).resetIsFinishing()
        preferences.edit().putInt(SplashScreen.KEY_REAT_APP, 4).commit()
        m.onBackPressed(); idle()
        assertFalse(m.isFinishing)
        tapStar(m, 5)
        val store = shadowOf(m).nextStartedActivity
        // Five stars start an ACTION_VIEW intent whose data points at the Play Store web address.
        assertTrue(store.action == Intent.ACTION_VIEW && store.dataString!!.startsWith("https://play.google.com/store/apps/"))
        assertTrue(dialogs(m).isEmpty())

        preferences.edit().putInt(SplashScreen.KEY_REAT_APP, 8).commit()
        m.onBackPressed(); idle()
        assertTrue(m.isFinishing && dialogs(m).isEmpty())
    }

    /**
     * Counts only documents under userFriends/<uid>/canFriends with newNotification true: "a" true
     * and "b" false give 1; 120 more give 121, shown as "99"; deleting those and adding "c" gives
     * 2. Opening the panel hides the main frame and the badge, back closes it without finishing,
     * and deleting every request hides the layout.
     */
    @Test
    fun requestBadgeCountsNewRequestsLive() {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("badge-token", null)); idle()
        val requests = FirebaseFirestore.getInstance().collection("userFriends")
            .document(FirebaseAuth.getInstance().uid!!).collection("canFriends")
        fun request(id: String, new: Boolean) = requests.document(id).set(mapOf("uid" to id, "newNotification" to new, "date" to 1L))
        val m = TestSupport.startMain()
        val lay = m.findViewById<View>(R.id.lay_notification)
        request("a", true); request("b", false); idle()
        assertTrue(lay.isShown)
        val badge = m.findViewById<TextView>(R.id.text_count_new_notification)
        assertEquals("1", badge.text)
        for (i in 0 until 120) request("n$i", true)
        idle()
        assertEquals("99", badge.text)
        for (i in 0 until 120) requests.document("n$i").delete()
        request("c", true); idle()
        assertEquals("2", badge.text)

        lay.performClick(); idle()
        assertTrue(m.supportFragmentManager.findFragmentById(R.id.frame_layout_two) is NotificationFragment)
        assertFalse(m.shown(R.id.frame_layout_main) || badge.isShown)
        m.onBackPressed(); idle()
        assertFalse(m.shown(R.id.frame_layout_two) || m.isFinishing)
        assertTrue(m.shown(R.id.frame_layout_main))
        for (id in listOf("a", "b", "c")) requests.document(id).delete()
        idle()
        assertFalse(lay.isShown)
        // Destroys main through the instrumentation directly, leaving the view objects in hand so
        // their state can still be read.
        ShadowInstrumentation.getInstrumentation().run { callActivityOnPause(m); callActivityOnStop(m); callActivityOnDestroy(m) }
        request("d", true); idle()
        assertEquals(View.GONE, lay.visibility) // a destroyed screen no longer follows the requests
    }

    /**
     * Four dialogs are opened on a fresh main; after recreate only the add-degree and message
     * dialogs come back, and both keep their texts. The destructuring takes the first two dialogs
     * and the class check pins their order.
     */
    @Test
    fun dialogsOpenAtARotationComeBackWithTheirTextOrClose() {
        TestSupport.startMain()
        val ctrl = Robolectric.buildActivity(MainActivity::class.java).setup().also { idleFor(1000) }
        ctrl.get().findViewById<View>(R.id.btn_sign_in_with_google).performClick(); idle()
        ctrl.get().findViewById<View>(R.id.lay_degree).performClick(); idle()
        ctrl.get().tap(R.id.item_me)
        ctrl.get().findViewById<View>(R.id.image_profile).performClick(); idle()
        // Adds an error dialog through SplashScreen.showError on this screen's fragment manager.
        SplashScreen.showError(ctrl.get().supportFragmentManager, "تم"); idle()
        assertEquals(4, dialogs(ctrl.get()).size)
        ctrl.recreate(); idle()
        val (plus, shown) = dialogs(ctrl.get())
        assertEquals(listOf(DialogPlusDegree::class, DialogShowMessage::class), listOf(plus::class, shown::class))
        assertTrue(plus.requireView().findViewById<TextView>(R.id.text_message_plus_degree).text.contains("10"))
        assertEquals("تم", shown.requireView().findViewById<TextView>(R.id.text_show_message).text.toString())
    }
}
