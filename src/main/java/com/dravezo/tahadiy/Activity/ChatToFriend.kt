/*
 * Shows the chat screen for one friend and keeps it in step with Firestore. A snapshot listener is
 * added in onStart and removed in onStop; it feeds the pair's messages, oldest first, into a
 * Groupie adapter as either own rows or friend rows. Any friend message with status m below 3 is
 * raised to 3 as it is shown. The user's own countNewMessage in userFriends is reset on start,
 * whenever such a message shows up, and on stop. Sending writes the message, then updates both
 * friend entries, raising the friend's unread count. Every Firestore path depends on friend, so
 * onCreate must set it before anything else runs.
 */
package com.dravezo.tahadiy.Activity

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.dravezo.tahadiy.Encapsulation.Message.TextMessage
import com.dravezo.tahadiy.Encapsulation.User.UserFriend
import com.dravezo.tahadiy.Encapsulation.User.UserThisApp
import com.dravezo.tahadiy.R
import com.dravezo.tahadiy.RecyclerViewItems.ItemFriendMessage
import com.dravezo.tahadiy.RecyclerViewItems.ItemMyMessage
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

/**
 * Chat with one friend (extra "extra_challenges_or_friend"); messages in chats/{sortId}/messages.
 */
class ChatToFriend : AppCompatActivity() {
    /**
     * Set in onCreate; pathMessages, fireCollectionReferenceMessages and entry calls all read it,
     * so none of them may run earlier.
     */
    private lateinit var friend: UserThisApp
    private val fireStore by lazy { FirebaseFirestore.getInstance() }
    /**
     * toString on the nullable uid yields the text "null" when no user is signed in, rather than
     * throwing.
     */
    private val myUid get() = FirebaseAuth.getInstance().uid.toString()
    private val groupAdapter = GroupAdapter<GroupieViewHolder>()
    /**
     * Kept so onStop can detach the listener; each onStart replaces it with a new registration.
     */
    private var messagesRegistration: ListenerRegistration? = null
    /**
     * sortId puts the smaller uid first, so both participants build the same path; friend rows
     * receive this path plus the document id.
     */
    private val pathMessages get() = "chats/${SplashScreen.sortId(myUid, friend.uid)}/messages"
    private val fireCollectionReferenceMessages
        get() = fireStore.collection("chats").document(SplashScreen.sortId(myUid, friend.uid)).collection("messages")

    // userFriends/{owner}/hisFriends/{friend}
    private fun entry(owner: String, friend: String) =
        fireStore.collection("userFriends").document(owner).collection("hisFriends").document(friend)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_to_friend)
        // The extra must be a UserThisApp; a missing extra or another type makes the cast throw.
        friend = intent.getSerializableExtra("extra_challenges_or_friend") as UserThisApp
        findViewById<TextView>(R.id.text_name_friend_chat).text = friend.name
        // image holds the avatar index as digits; an empty string means no avatar, so the default
        // icon is shown instead.
        if (friend.image.isNotEmpty())
            SplashScreen.changeImageChallenge(this, findViewById(R.id.image_friend_chat), friend.image.toInt())
        else
            findViewById<ImageView>(R.id.image_friend_chat).setImageResource(R.drawable.ic_user)
        findViewById<RecyclerView>(R.id.rec_chat).adapter = groupAdapter
        findViewById<Button>(R.id.btn_send_message).setOnClickListener { sendMessage() }
    }

    override fun onStart() {
        super.onStart()
        // Clearing before listening means that opening the chat zeroes the user's unread counter
        // even if no unread message arrives.
        clearMyUnread()
        // Ordering by d, the send time in milliseconds, keeps the newest message last, which is
        // where the list scrolls to.
        messagesRegistration = fireCollectionReferenceMessages.orderBy("d", Query.Direction.ASCENDING)
            .addSnapshotListener { snapshot, e ->
                if (e != null) {
                    // On an error only the toast is shown; the list keeps its previous content.
                    SplashScreen.showToast(this, "$e"); return@addSnapshotListener
                }
                val items = ArrayList<Item>()
                var lastSender: String? = null
                var haveUnread = false
                for (document in snapshot!!.documents) {
                    // A document that does not map to TextMessage is skipped and leaves lastSender
                    // unchanged.
                    val message = document.toObject(TextMessage::class.java) ?: continue
                    val mine = message.SENDER == myUid
                    // asSender: the same sender as the row above, so the row drops avatar and name
                    val asSender = message.SENDER == lastSender
                    // Updated after the comparison, so senders A, A, B give asSender values false,
                    // true, false.
                    lastSender = message.SENDER
                    items.add(
                        if (mine) ItemMyMessage(this, message, asSender)
                        else ItemFriendMessage(this, message, friend.image, asSender, "$pathMessages/${document.id}", friend.name)
                    )
                    // Raising m to 3 fires a new snapshot, and in that snapshot the message no
                    // longer passes this test, so the loop settles.
                    if (!mine && message.m < 3) {
                        haveUnread = true
                        fireCollectionReferenceMessages.document(document.id).update("m", 3)
                    }
                }
                // One reset per snapshot, however many unread messages it contained.
                if (haveUnread) clearMyUnread()
                // update diffs the new list against the old one instead of rebuilding every row.
                groupAdapter.update(items)
                if (items.isNotEmpty()) findViewById<RecyclerView>(R.id.rec_chat).scrollToPosition(items.size - 1)
            }
    }

    // Cleared again on leaving: the friend's count + 1 may land after the listener cleared it.
    override fun onStop() {
        super.onStop()
        // Detached first, so no snapshot can mark messages as read while the screen is hidden.
        messagesRegistration?.remove()
        clearMyUnread()
    }

    private fun clearMyUnread() {
        // Only the user's own entry is zeroed; the friend's entry is raised in sendMessage.
        entry(myUid, friend.uid).update("countNewMessage", 0)
    }

    private fun sendMessage() {
        val edit = findViewById<EditText>(R.id.edit_message)
        // Trimmed first: text made only of whitespace returns early and stays in the field.
        val text = edit.text.toString().trim()
        if (text.isEmpty()) return
        edit.setText("")
        val date = System.currentTimeMillis()
        // The id joins the send time and the sender's uid, so messages from the two participants
        // always get distinct ids.
        fireCollectionReferenceMessages.document("${date}_$myUid")
            .set(TextMessage(text, date, SplashScreen.MESSAGE_TYPE_TEXT, 1, myUid))
            .addOnCompleteListener {
                if (!it.isSuccessful) {
                    SplashScreen.showToast(this, "لم ترسل الرسالة : ${it.exception?.message}")
                    return@addOnCompleteListener
                }
                // The sender's own entry gets the preview and the time, but its unread count is
                // left as it is.
                entry(myUid, friend.uid).update(mapOf("lastMessage" to text, "d" to date))
                val hisEntry = entry(friend.uid, myUid)
                // The friend's count is read and then written back plus one; if that entry does
                // not exist, toObject gives null and nothing is written.
                hisEntry.get().addOnSuccessListener { document ->
                    val userFriend = document.toObject(UserFriend::class.java) ?: return@addOnSuccessListener
                    hisEntry.update(mapOf("lastMessage" to text, "d" to date, "countNewMessage" to userFriend.countNewMessage + 1))
                }
            }
    }
}
