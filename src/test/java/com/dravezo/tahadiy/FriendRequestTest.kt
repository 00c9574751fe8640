/*
 * Robolectric tests of user search and friend requests, driven through the real screens and
 * checked against Firestore documents. setUp signs in, stores a name and user name, builds me with
 * SplashScreen.getUser and writes three users to users/{uid}. Incoming requests are written
 * directly to userFriends/{my uid}/canFriends/{sender uid}, as the sender's app would write them.
 * Each test then checks both what the screens show and the documents read back. Every asynchronous
 * step is followed by idle() before its effect is asserted.
 */
package com.dravezo.tahadiy

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.tahadiy.Activity.MainActivity
import com.dravezo.tahadiy.Activity.SplashScreen
import com.dravezo.tahadiy.DialogsFragment.DialogShowMessage
import com.dravezo.tahadiy.Encapsulation.User.UserFriend
import com.dravezo.tahadiy.Encapsulation.User.UserRequestFriend
import com.dravezo.tahadiy.Encapsulation.User.UserThisApp
import com.dravezo.tahadiy.Fragments.SearchUser
import com.dravezo.tahadiy.TestSupport.idle
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FriendRequestTest {
    private val db = FirebaseFirestore.getInstance()
    private val laila = UserThisApp("", "uid-laila", "5", "ليلى", "laila_1", "flags/jo.png")
    private val omar = UserThisApp("", "uid-omar", "7", "عمر", "omar_9", "flags/eg.png")
    private lateinit var me: UserThisApp

    @Before
    fun setUp() {
        TestSupport.reset()
        // Sign-in and the stored name and user name are in place before me is built.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-sami", null)); idle()
        TestSupport.preferences.edit().putString("name", "سامي").putString("userName", "sami_1").commit()
        me = SplashScreen.getUser(TestSupport.context)
        // All three users are written so that search can find them; me is included so that
        // searching my own name can be checked.
        listOf(me, laila, omar).forEach { db.document("users/${it.uid}").set(it) }
        idle()
    }

    /**
     * Reads one document and maps it to T. A missing document gives null, which the tests use to
     * confirm deletions.
     */
    private inline fun <reified T> read(path: String): T? = db.document(path).get().also { idle() }.result!!.toObject(T::class.java)

    /**
     * Writes a request into my canFriends as if from had sent it. The date decides its place in
     * the notification panel.
     */
    private fun request(from: UserThisApp, date: Long) = db.document(at(me, "canFriends", from)).set(UserRequestFriend(me.uid, from, true, date))
    /**
     * Path of b's document in a's subcollection. For example, at(me, "canFriends", laila) is
     * userFriends/{my uid}/canFriends/uid-laila.
     */
    private fun at(a: UserThisApp, sub: String, b: UserThisApp) = "userFriends/${a.uid}/$sub/${b.uid}"

    /**
     * Maps each result row's user name to the visibility of its add icon. Rows without
     * text_name_user are skipped, so other row types do not count.
     */
    private fun search(activity: SearchUser, text: String): Map<String, Int> {
        activity.findViewById<EditText>(R.id.edit_search_user).setText(text)
        activity.findViewById<View>(R.id.btn_search_user).performClick(); idle()
        return rows(activity.findViewById(R.id.rec_search_user)).filter { it.findViewById<View>(R.id.text_name_user) != null }
            .associate { it.findViewById<TextView>(R.id.text_user_name_user).text.toString() to it.findViewById<View>(R.id.image_add_friend).visibility }
    }

    /**
     * Only rows currently attached are reached through childCount, which covers these short lists.
     */
    private fun rows(rec: RecyclerView) = (0 until rec.childCount).map { rec.getChildAt(it) }
    private fun requests(main: MainActivity) = rows(main.findViewById(R.id.rec_request_friend))
        .associateBy { it.findViewById<TextView>(R.id.text_name_user_request).text.toString() }
    /**
     * Presses one button on the request row with the given display name; the !! fails the test if
     * that name has no row.
     */
    private fun tap(main: MainActivity, name: String, button: Int) = requests(main)[name]!!.findViewById<View>(button).performClick().also { idle() }

    @Test
    fun userFindsSomeoneSendsAndAcceptsRequests() {
        val main = TestSupport.startMain()
        // Tab 1 holds both the search button and the friends list used later.
        main.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select(); idle()
        main.findViewById<View>(R.id.button_search_user).performClick(); idle()
        val search = TestSupport.follow(main, SearchUser::class.java)
        // Laila is not yet a friend and has no pending request, so her add icon is visible.
        assertEquals(mapOf("laila_1" to View.VISIBLE), search(search, "laila_1"))
        search.findViewById<View>(R.id.image_add_friend).performClick(); idle()
        val shown = TestSupport.dialog<DialogShowMessage>(search).requireView().findViewById<TextView>(R.id.text_show_message)
        assertEquals("تم ارسال طلب الصداقة", shown.text.toString())
        // After sending, the add icon becomes invisible and the request appears in Laila's
        // canFriends with me as the sender.
        assertEquals(View.INVISIBLE, search.findViewById<View>(R.id.image_add_friend).visibility)
        val sent = read<UserRequestFriend>(at(laila, "canFriends", me))!!
        // The date is taken from the stored document because it is set at send time.
        assertEquals(UserRequestFriend(laila.uid, me, true, sent.date), sent)

        // Laila now sends me a request, so the badge counts one unseen request.
        request(laila, 1000L); idle()
        assertEquals("1", main.findViewById<TextView>(R.id.text_count_new_notification).text.toString())
        main.findViewById<View>(R.id.lay_notification).performClick(); idle()
        // Accepting the request and leaving the panel should leave Laila as my only friend;
        // single() fails if there is not exactly one row.
        tap(main, "ليلى", R.id.btn_iam_friend)
        main.onBackPressed(); idle()
        val friend = rows(main.findViewById(R.id.rec_user_friends)).single()
        assertEquals("ليلى", friend.findViewById<TextView>(R.id.text_name_user_friends).text.toString())
    }

    @Test
    fun newestFirstSeenClearsBadgeAcceptBefriendsBothDeleteOnlyDeletes() {
        // Omar's request (1000) is older than Laila's (2000).
        request(omar, 1000L); request(laila, 2000L); idle()
        val main = TestSupport.startMain()
        val badge = main.findViewById<TextView>(R.id.text_count_new_notification)
        assertEquals("2", badge.text.toString())
        main.findViewById<View>(R.id.lay_notification).performClick(); idle()
        // The panel lists the newest request first. Opening it hides the badge and marks the
        // requests as no longer new in Firestore.
        assertEquals(listOf("ليلى", "عمر"), requests(main).keys.toList())
        assertEquals(View.GONE, badge.visibility)
        assertEquals(false, read<UserRequestFriend>(at(me, "canFriends", omar))!!.newNotification)

        tap(main, "ليلى", R.id.btn_iam_friend)
        val welcome = "ابدا محادثة مع صديقك الجديد"
        // Accepting writes a friend entry on both sides with the same starting message and removes
        // the request.
        assertEquals(UserFriend(laila.uid, laila, welcome), read<UserFriend>(at(me, "hisFriends", laila)))
        assertEquals(UserFriend(me.uid, me, welcome), read<UserFriend>(at(laila, "hisFriends", me)))
        assertEquals(null, read<UserRequestFriend>(at(me, "canFriends", laila)))

        // Deleting Omar's request removes it without creating any friend entry on his side.
        tap(main, "عمر", R.id.btn_delete)
        assertEquals(null, read<UserRequestFriend>(at(me, "canFriends", omar)))
        assertEquals(null, read<UserFriend>(at(omar, "hisFriends", me)))
        assertTrue(requests(main).isEmpty())
    }

    @Test
    fun requestArrivingWhileTheAppIsAwayOrThePanelIsClosedStaysNew() {
        // This test builds MainActivity directly so it can pause, stop and restart it.
        request(omar, 1000L); idle()
        TestSupport.context.getSharedPreferences("material_showcaseview_prefs", 0).edit().putBoolean("fired_1", true).commit() // tour seen
        val app = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }
        app.get().findViewById<View>(R.id.lay_notification).performClick(); idle()
        // While the activity is stopped, an incoming request stays new even though the panel was
        // left open.
        app.pause().stop(); idle()
        request(laila, 2000L); idle()
        assertEquals(true, read<UserRequestFriend>(at(me, "canFriends", laila))!!.newNotification)
        app.start().resume(); idle()
        // Resuming with the panel still open marks the waiting request as seen.
        assertEquals(false, read<UserRequestFriend>(at(me, "canFriends", laila))!!.newNotification)
        // Here Back closes the notification panel, and the activity stays open.
        app.get().onBackPressed(); idle()
        request(omar, 3000L); idle()
        assertEquals(true, read<UserRequestFriend>(at(me, "canFriends", omar))!!.newNotification) // a closed panel marks none
        app.get().findViewById<View>(R.id.lay_notification).performClick(); idle()
        app.get().findViewById<View>(R.id.item_play_offline).performClick(); idle() // a tab closes it too
        // Laila's new request overwrites her earlier document, because the path is keyed by the
        // sender's uid.
        request(laila, 4000L); idle()
        assertEquals(true, read<UserRequestFriend>(at(me, "canFriends", laila))!!.newNotification)
    }

    @Test
    fun emptySearchRefusedSelfHiddenAddOnlyForNewPeople() {
        // Three users share the display name but differ in uid and user name.
        val ahmad = { n: Int -> UserThisApp("", "uid-a$n", "$n", "أحمد", "ahmad_$n", "flags/sa.png") }
        (1..3).forEach { db.document("users/uid-a$it").set(ahmad(it)) }
        // uid-a2 is already my friend.
        db.document("userFriends/${me.uid}/hisFriends/uid-a2").set(UserFriend("uid-a2", ahmad(2)))
        // uid-a3 is recorded under the local request keys at index 0.
        TestSupport.preferences.edit().putInt(SplashScreen.COUNT_REQUEST_FRIEND, 0)
            .putString(SplashScreen.KEY_REQUEST_FRIEND + 0, "uid-a3").commit()
        idle()
        val activity = Robolectric.buildActivity(SearchUser::class.java).setup().get()
        val edit = activity.findViewById<EditText>(R.id.edit_search_user)
        // A blank query returns no rows and puts an error on the field.
        assertEquals(emptyMap<String, Int>(), search(activity, "   "))
        assertEquals("اكتب الاسم أو اسم المستخدم", edit.error.toString())
        // Searching my own name returns no rows but shows text_result_search.
        assertEquals(emptyMap<String, Int>(), search(activity, "سامي"))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.text_result_search).visibility)
        // Only ahmad_1, who is neither a friend nor in the local request keys, keeps a visible add
        // icon.
        assertEquals(mapOf("ahmad_1" to View.VISIBLE, "ahmad_2" to View.INVISIBLE, "ahmad_3" to View.INVISIBLE), search(activity, "أحمد"))
        // A search that returns results clears the earlier error.
        assertEquals(null, edit.error)
    }
}
