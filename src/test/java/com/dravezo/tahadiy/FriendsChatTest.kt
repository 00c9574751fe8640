/*
 * Robolectric tests of the friends list and the one-to-one chat, plus a direct check of MyInt.
 * setUp signs in, builds me, and writes a friendship between me and Laila in both directions.
 * lailaWrites adds Laila's messages to the shared chat collection and updates my entry for her.
 * The tests open the chat from the friends tab, send messages, and then check documents, rows and
 * unread counts. The last test drives MyInt alone to fix when it reports and with what result.
 */
package com.dravezo.tahadiy

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.tahadiy.Activity.ChatToFriend
import com.dravezo.tahadiy.Activity.MainActivity
import com.dravezo.tahadiy.Activity.SplashScreen
import com.dravezo.tahadiy.Encapsulation.Message.TextMessage
import com.dravezo.tahadiy.Encapsulation.User.UserFriend
import com.dravezo.tahadiy.Encapsulation.User.UserThisApp
import com.dravezo.tahadiy.MyClasses.MyInt
import com.dravezo.tahadiy.MyInterface.OnDocumentDeleteListener
import com.dravezo.tahadiy.TestSupport.idle
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FriendsChatTest {
    private val db = FirebaseFirestore.getInstance()
    private val laila = UserThisApp("", "uid-laila", "5", "ليلى", "laila_1", "flags/jo.png")
    private lateinit var me: UserThisApp
    /**
     * These paths are getters because me is only assigned in setUp; a plain initializer would read
     * it too early.
     */
    private val mine get() = "userFriends/${me.uid}/hisFriends/${laila.uid}"
    private val hers get() = "userFriends/${laila.uid}/hisFriends/${me.uid}"
    private val chat get() = "chats/${SplashScreen.sortId(me.uid, laila.uid)}/messages"

    @Before
    fun setUp() {
        TestSupport.reset()
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-sami", null)); idle()
        TestSupport.preferences.edit().putString("name", "سامي").commit()
        me = SplashScreen.getUser(TestSupport.context)
        db.document(mine).set(UserFriend(laila.uid, laila, "ابدا محادثة"))
        db.document(hers).set(UserFriend(me.uid, me, "ابدا محادثة")); idle()
    }

    private inline fun <reified T> read(path: String): T? = db.document(path).get().also { idle() }.result!!.toObject(T::class.java)
    /**
     * Ordered by d, the message time, so the lists compare in the order the messages were sent.
     */
    private fun messages() = db.collection(chat).orderBy("d").get().also { idle() }.result!!.toObjects(TextMessage::class.java)

    // as Laila's app writes
    private fun lailaWrites(vararg texts: String) {
        texts.forEachIndexed { i, t ->
            val d = System.currentTimeMillis() + 1000 + i
            // The document id is the time followed by the sender uid.
            db.document("$chat/${d}_${laila.uid}").set(TextMessage(t, d, 0, 1, laila.uid))
            // The unread count is read back and increased by one for each message, so two messages
            // give 2.
            db.document(mine).update(mapOf("lastMessage" to t, "d" to d, "countNewMessage" to read<UserFriend>(mine)!!.countNewMessage + 1))
        }
        idle()
    }

    /**
     * Opens the main screen on tab 1 and returns it together with the friends RecyclerView.
     */
    private fun friendsTab() = TestSupport.startMain().let { main ->
        main.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select(); idle()
        main to main.findViewById<RecyclerView>(R.id.rec_user_friends)
    }

    private fun openChat(main: MainActivity, rec: RecyclerView) = run {
        rec.getChildAt(0).performClick(); idle()
        // Robolectric only records the started intent, so the chat activity is built from that
        // intent and receives the same extra.
        Robolectric.buildActivity(ChatToFriend::class.java, shadowOf(main).nextStartedActivity).setup().also { idle() }
    }

    private fun send(chat: ChatToFriend, text: String) {
        chat.findViewById<EditText>(R.id.edit_message).setText(text)
        chat.findViewById<View>(R.id.btn_send_message).performClick(); idle()
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test
    fun friendsChatThenOneIsRemoved() {
        val (main, rec) = friendsTab()
        assertEquals("ليلى", text(rec.getChildAt(0), R.id.text_name_user_friends))
        val controller = openChat(main, rec); val chat = controller.get()
        // A blank message is not sent.
        send(chat, "  ")
        assertEquals(0, messages().size)
        send(chat, "مرحبا ليلى")
        lailaWrites("أهلا سامي", "بخير")
        // Messages come back in time order, each with its sender.
        assertEquals(listOf("مرحبا ليلى" to me.uid, "أهلا سامي" to laila.uid, "بخير" to laila.uid), messages().map { it.t to it.SENDER })
        // Sending updates Laila's entry for me with my last message.
        assertEquals("مرحبا ليلى", read<UserFriend>(hers)!!.lastMessage)
        val rows = chat.findViewById<RecyclerView>(R.id.rec_chat).run { (0 until childCount).map { getChildAt(it) } }
        assertEquals(listOf("مرحبا ليلى", "أهلا سامي", "بخير"), rows.map { text(it, R.id.text_show_message) })
        // Of Laila's two messages in a row, only the first shows her name.
        assertEquals(listOf(View.VISIBLE, View.GONE), rows.drop(1).map { it.findViewById<View>(R.id.text_message_name).visibility })
        // After the chat closes, the friends row shows Laila's last message.
        controller.pause().stop().destroy(); idle()

        assertEquals("بخير", text(rec.getChildAt(0), R.id.text_last_message_friends))
        // A long press opens the confirm dialog, and its positive button starts the removal.
        rec.getChildAt(0).performLongClick(); idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertEquals("تم حذف الصديق", ShadowToast.getTextOfLatestToast())
        // Both directions are deleted, and the snapshot listener then empties the list and shows
        // the no-friends layout.
        assertEquals(listOf(null, null), listOf(read<UserFriend>(mine), read<UserFriend>(hers)))
        assertEquals(0, rec.adapter!!.itemCount)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.lay_no_friends).visibility)
    }

    @Test
    fun unreadCountsGrowPerMessageAndClearOnOpeningTheChat() {
        // Two incoming messages written before the screen opens give an unread count of 2.
        lailaWrites("هل نلعب؟", "أنا جاهزة")
        val (main, rec) = friendsTab()
        assertEquals("2", text(rec.getChildAt(0), R.id.text_count_new_message))
        val controller = openChat(main, rec)
        // Opening the chat resets my unread count and sets m to 3 on each of Laila's messages.
        assertEquals(0, read<UserFriend>(mine)!!.countNewMessage)
        assertEquals(listOf(3, 3), messages().map { it.m })
        send(controller.get(), "نعم")
        send(controller.get(), "هيا")
        // My two sends raise Laila's unread count for me to 2, and my own messages keep m at 1.
        assertEquals(2, read<UserFriend>(hers)!!.countNewMessage)
        assertEquals(mapOf(laila.uid to listOf(3, 3), me.uid to listOf(1, 1)), messages().groupBy({ it.SENDER }, { it.m }))
        controller.pause().stop().destroy(); idle()
        // Once the chat closes, the row's unread badge is hidden.
        assertEquals(View.GONE, rec.getChildAt(0).findViewById<View>(R.id.text_count_new_message).visibility)
    }

    @Test
    fun myIntReportsAfterBothDeletesSuccessOnlyIfBothSucceeded() {
        // Feeds a sequence of steps to a fresh MyInt, where "ok" means success and any other text
        // is a failure message, and records what MyInt reports.
        fun outcome(vararg steps: String): List<String> {
            val heard = ArrayList<String>()
            val counter = MyInt().apply { setOnDocumentDeleteListener(object : OnDocumentDeleteListener {
                override fun onDeleteSuccessful() { heard += "ok" }
                override fun onDeleteFailure(message: String) { heard += "failed $message" }
            }) }
            steps.forEach { if (it == "ok") counter.plusNumberSuccessful() else counter.plusNumberFailure(it) }
            return heard
        }
        // A single result reports nothing, because MyInt waits for two.
        assertEquals(emptyList<String>(), outcome("ok"))
        assertEquals(listOf("ok"), outcome("ok", "ok"))
        // One failure in either position makes the outcome a failure. With two failures, the later
        // message is the one reported.
        assertEquals(listOf("failed denied"), outcome("ok", "denied"))
        assertEquals(listOf("failed denied"), outcome("denied", "ok"))
        assertEquals(listOf("failed second"), outcome("first", "second"))
    }
}
