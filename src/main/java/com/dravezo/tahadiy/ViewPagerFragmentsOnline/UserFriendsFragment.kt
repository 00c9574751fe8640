/*
 * Shows the signed-in user's friends as a live list and lets them open a chat with a friend or
 * remove one. onStart registers a Firestore snapshot listener that rebuilds the list with the
 * newest first and switches between the empty and non-empty layouts; onStop detaches it. The
 * long-press handler looks up rows in the same friends list by adapter position, so the list and
 * the adapter must stay in the same order. Removing a friend deletes both directions of the
 * friendship in parallel. The wait dialog closes only when MyInt reports on both deletes together.
 */
package com.dravezo.tahadiy.ViewPagerFragmentsOnline

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.dravezo.tahadiy.Activity.ChatToFriend
import com.dravezo.tahadiy.Activity.SplashScreen
import com.dravezo.tahadiy.Encapsulation.User.UserFriend
import com.dravezo.tahadiy.Encapsulation.User.UserThisApp
import com.dravezo.tahadiy.MyClasses.MyInt
import com.dravezo.tahadiy.MyInterface.OnDocumentDeleteListener
import com.dravezo.tahadiy.MyInterface.OnItemFriendClickListener
import com.dravezo.tahadiy.R
import com.dravezo.tahadiy.RecyclerViewItems.ItemFriend
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

/**
 * Live list of userFriends/{uid}/hisFriends; a tap opens the chat, a long press removes the friend.
 */
class UserFriendsFragment : Fragment(), OnItemFriendClickListener, OnDocumentDeleteListener {
    private val fireStore by lazy { FirebaseFirestore.getInstance() }
    /**
     * This is a getter, so each use reads the current Firebase uid rather than a value captured
     * when the fragment was created.
     */
    private val myUid get() = FirebaseAuth.getInstance().uid.toString()
    private val groupAdapter = GroupAdapter<GroupieViewHolder>()
    /**
     * Holds the same friends as the adapter's rows, in display order; the long-press handler
     * indexes into it by adapter position.
     */
    private val friends = ArrayList<UserFriend>()
    /**
     * Kept so that onStop can detach the listener; every onStart registers a new one.
     */
    private var friendsRegistration: ListenerRegistration? = null
    /**
     * Kept so that the delete callbacks, which arrive later, can dismiss the dialog that
     * removeFriend opened.
     */
    private var waitDialog: Dialog? = null

    companion object {
        fun getInstance(): UserFriendsFragment {
            return UserFriendsFragment()
        }
    }

    /**
     * Path userFriends/{uid}/hisFriends. It is called with my uid and with the friend's uid to
     * reach both sides of a friendship.
     */
    private fun hisFriends(uid: String) =
        fireStore.collection("userFriends").document(uid).collection("hisFriends")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_friends, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rec = view.findViewById<RecyclerView>(R.id.rec_user_friends)
        rec.adapter = groupAdapter
        // ItemFriend sets only the row's click; the long press is added here on each attached row.
        rec.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(row: View) {
                row.setOnLongClickListener {
                    // The position is read at the moment of the press. The range check ignores
                    // rows whose position is no longer valid, such as NO_POSITION (-1) while a row
                    // is being removed.
                    val position = rec.getChildAdapterPosition(row)
                    if (position in friends.indices) askRemoveFriend(friends[position])
                    // Returning true consumes the long press, so no click follows it.
                    true
                }
            }

            override fun onChildViewDetachedFromWindow(row: View) {}
        })
    }

    override fun onStart() {
        super.onStart()
        friendsRegistration = hisFriends(myUid).addSnapshotListener { snapshot, e ->
            if (e != null) {
                // On an error, the current list and layouts stay as they were.
                SplashScreen.showToast(context!!, "$e"); return@addSnapshotListener
            }
            // Each snapshot carries the whole subcollection, so the list is rebuilt from scratch
            // rather than patched.
            friends.clear()
            // Any document that maps to null is skipped.
            snapshot!!.documents.mapNotNullTo(friends) { it.toObject(UserFriend::class.java) }
            // Friends are ordered by d, newest first, and a missing d counts as 0. For example, d
            // values 2000, null and 1000 end up ordered 2000, 1000, null.
            friends.sortByDescending { it.d ?: 0L }
            // Groupie's update diffs the new items against the current ones, so only the changed
            // rows are redrawn.
            groupAdapter.update(friends.map { ItemFriend(this, it) })
            // Exactly one of the two layouts is visible: the no-friends layout for an empty list,
            // the list layout otherwise.
            val empty = friends.isEmpty()
            requireView().findViewById<LinearLayout>(R.id.lay_no_friends).visibility = if (empty) View.VISIBLE else View.GONE
            requireView().findViewById<LinearLayout>(R.id.lay_friends).visibility = if (empty) View.GONE else View.VISIBLE
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops snapshot delivery while the fragment is stopped; onStart registers a fresh
        // listener.
        friendsRegistration?.remove()
    }

    override fun onClick(user: UserThisApp) {
        // The user is sent as an intent extra, which requires UserThisApp to be Serializable or
        // Parcelable.
        startActivity(Intent(context, ChatToFriend::class.java)
            .putExtra("extra_challenges_or_friend", user))
    }

    private fun askRemoveFriend(friend: UserFriend) {
        AlertDialog.Builder(context!!)
            .setMessage("هل تريد حذف ${friend.userThisApp?.name} من قائمة أصدقائك؟")
            .setPositiveButton("حذف") { _, _ -> removeFriend(friend) }
            .setNegativeButton("إلغاء", null)
            .show()
    }

    // Deletes my entry for the friend and the friend's entry for me; MyInt reports when both end.
    private fun removeFriend(friend: UserFriend) {
        // The dialog stays up until one of the two OnDocumentDeleteListener callbacks below
        // dismisses it.
        waitDialog = SplashScreen.getWaitDialog(context!!).apply { show() }
        // A new MyInt is created for each removal, so results from an earlier removal are not
        // counted in.
        val myInt = MyInt()
        myInt.setOnDocumentDeleteListener(this)
        // The two deletes run with no ordering between them. Firestore treats deleting a missing
        // document as success, so a removal still completes when only one side exists.
        listOf(hisFriends(myUid).document(friend.uid), hisFriends(friend.uid).document(myUid)).forEach {
            it.delete().addOnCompleteListener { task ->
                if (task.isSuccessful) myInt.plusNumberSuccessful()
                else myInt.plusNumberFailure(task.exception?.message.toString())
            }
        }
    }

    /**
     * The row itself disappears through the snapshot listener, not through this callback.
     */
    override fun onDeleteSuccessful() {
        waitDialog?.dismiss()
        context?.let { SplashScreen.showToast(it, "تم حذف الصديق") }
    }

    /**
     * If the fragment has lost its context by then, only the dialog closes.
     */
    override fun onDeleteFailure(message: String) {
        waitDialog?.dismiss()
        context?.let { SplashScreen.showToast(it, "فشل الحذف : $message") }
    }
}
