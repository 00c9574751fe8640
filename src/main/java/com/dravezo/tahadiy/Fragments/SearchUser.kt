/*
 * Searches Firestore users for an exact match on userName and on name, keeping a separate cursor
 * for each field and paging ten at a time. search resets all state, loads the current user's
 * friend ids, then calls loadPage. loadPage fetches the next page for each field and hands the
 * merged users to showPage. showPage drops the user themself and any uid already listed. It marks
 * a row as requestable only when the user is neither a friend nor already requested, and it adds a
 * "show more" item while either field may have more. Tapping add sends a request and, on success,
 * updates the matching rows.
 */
package com.dravezo.tahadiy.Fragments

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.dravezo.tahadiy.Activity.SplashScreen
import com.dravezo.tahadiy.Encapsulation.User.UserThisApp
import com.dravezo.tahadiy.MyClasses.SendRequestToUser
import com.dravezo.tahadiy.MyInterface.OnCompleteSendRequestToUser
import com.dravezo.tahadiy.MyInterface.OnItemFriendClickListener
import com.dravezo.tahadiy.R
import com.dravezo.tahadiy.RecyclerViewItems.ItemAds
import com.dravezo.tahadiy.RecyclerViewItems.ItemShowOther
import com.dravezo.tahadiy.RecyclerViewItems.ItemUser
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

/**
 * Finds users in `users` whose userName or name is the searched text, a page of each at a time.
 */
class SearchUser : AppCompatActivity(), OnItemFriendClickListener {
    /**
     * Page size; a page returning exactly this many documents means more may follow.
     */
    private val PAGE = 10L
    private val fireStore by lazy { FirebaseFirestore.getInstance() }
    private val sharedPreferences by lazy { getSharedPreferences("challenge_app", Context.MODE_PRIVATE) }
    private val groupAdapter = GroupAdapter<GroupieViewHolder>()
    private val itemsUser = ArrayList<ItemUser>()
    /**
     * Uids already listed in this search, so a user matching both fields appears once.
     */
    private val foundIds = HashSet<String>()
    private val friendsIds = HashSet<String>()
    private lateinit var me: UserThisApp
    private lateinit var waitDialog: Dialog
    private var textSearch = ""
    private var lastByUserName: DocumentSnapshot? = null
    private var lastByName: DocumentSnapshot? = null
    private var moreByUserName = true
    private var moreByName = true
    private var itemShowOther: ItemShowOther? = null

    // uids this device already sent a request to, saved by SendRequestToUser
    private val requestedIds: Set<String>
        get() = (0..sharedPreferences.getInt(SplashScreen.COUNT_REQUEST_FRIEND, -1))
            .mapNotNull { sharedPreferences.getString(SplashScreen.KEY_REQUEST_FRIEND + it, null) }.toSet()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_user)
        me = SplashScreen.getUser(this)
        waitDialog = SplashScreen.getWaitDialog(this)
        findViewById<RecyclerView>(R.id.rec_search_user).adapter = groupAdapter
        findViewById<Button>(R.id.btn_search_user).setOnClickListener { search() }
    }

    private fun search() {
        val edit = findViewById<TextInputEditText>(R.id.edit_search_user)
        textSearch = edit.text.toString().trim()
        if (textSearch.isEmpty()) {
            edit.requestFocus(); edit.error = "اكتب الاسم أو اسم المستخدم"; return
        }
        edit.error = null
        // A new search starts from empty rows and fresh cursors for both fields.
        groupAdapter.clear(); itemsUser.clear(); foundIds.clear()
        lastByUserName = null; lastByName = null; moreByUserName = true; moreByName = true
        itemShowOther = null
        findViewById<TextView>(R.id.text_result_search).visibility = View.GONE
        waitDialog.show()
        // Friends load before the first page so rows can be marked; if this fails the set stays
        // empty and only already-requested users are marked as not requestable.
        fireStore.collection("userFriends").document(me.uid).collection("hisFriends").get()
            .addOnCompleteListener { task ->
                friendsIds.clear()
                if (task.isSuccessful) task.result!!.documents.forEach { friendsIds.add(it.id) }
                loadPage()
            }
    }

    private fun query(field: String, last: DocumentSnapshot?): Query {
        val query = fireStore.collection("users").whereEqualTo(field, textSearch).limit(PAGE)
        // startAfter the last snapshot of the previous page continues the same query.
        return if (last == null) query else query.startAfter(last)
    }

    private fun getPage(field: String, last: DocumentSnapshot?, more: Boolean, done: (List<DocumentSnapshot>) -> Unit) {
        // A field already exhausted contributes an empty page without querying.
        if (!more) return done(emptyList())
        query(field, last).get().addOnCompleteListener {
            if (it.isSuccessful) done(it.result!!.documents)
            else { SplashScreen.showToast(this, "${it.exception?.message}"); done(emptyList()) }
        }
    }

    private fun loadPage() {
        if (!waitDialog.isShowing) waitDialog.show()
        // The name query starts inside the userName callback, so the merge runs only once both
        // results are in.
        getPage("userName", lastByUserName, moreByUserName) { byUserName ->
            getPage("name", lastByName, moreByName) { byName ->
                waitDialog.dismiss()
                // Example: 10 results keep the field open, 7 close it; the if keeps a closed field
                // closed.
                if (moreByUserName) moreByUserName = byUserName.size.toLong() == PAGE
                if (moreByName) moreByName = byName.size.toLong() == PAGE
                // A cursor moves only when its page brought documents.
                if (byUserName.isNotEmpty()) lastByUserName = byUserName.last()
                if (byName.isNotEmpty()) lastByName = byName.last()
                // userName matches come before name matches; documents that fail to map to
                // UserThisApp are dropped.
                showPage((byUserName + byName).mapNotNull { it.toObject(UserThisApp::class.java) })
            }
        }
    }

    private fun showPage(users: List<UserThisApp>) {
        // Read once per page, since the getter scans the preferences on each access.
        val requested = requestedIds
        val rows = users.filter { it.uid != me.uid && foundIds.add(it.uid) }.map {
            ItemUser(this, it, this, it.uid !in friendsIds && it.uid !in requested)
        }
        // The old "show more" item is removed so new rows land above the next one.
        itemShowOther?.let { groupAdapter.remove(it) }
        if (rows.isNotEmpty()) {
            itemsUser.addAll(rows)
            groupAdapter.addAll(rows)
            // An ad row follows each page that added at least one user.
            groupAdapter.add(ItemAds(this))
        }
        itemShowOther = if (moreByUserName || moreByName)
            ItemShowOther(View.OnClickListener { loadPage() }).also { groupAdapter.add(it) }
        else null
        // The no-result text appears only when nothing was listed and no more pages remain.
        if (itemsUser.isEmpty() && itemShowOther == null)
            findViewById<TextView>(R.id.text_result_search).visibility = View.VISIBLE
    }

    // The add icon of an ItemUser row.
    override fun onClick(user: UserThisApp) {
        SendRequestToUser(me, user, this, object : OnCompleteSendRequestToUser {
            override fun onCompleteListener(isSuccessful: Boolean) {
                if (!isSuccessful) return
                // Only the in-memory rows change; requestedIds picks up the request from the
                // preferences on the next page, and notifyDataSetChanged redraws all rows.
                itemsUser.filter { it.userThisApp.uid == user.uid }.forEach { it.notIsRequest = false }
                groupAdapter.notifyDataSetChanged()
            }
        }).sendRequest()
    }
}
