/*
 * Shows the signed-in user's incoming friend requests from Firestore and lets the user accept or
 * delete each one. onStart shows a wait dialog and attaches a snapshot listener to
 * userFriends/{uid}/canFriends, ordered by date with the newest first. Each snapshot replaces the
 * adapter's list and then clears the newNotification flag on the requests. Accepting a request
 * writes mirror entries into both users' hisFriends subcollections, one after the other, and only
 * then deletes the request. The adapter calls back into onClick, and ownerDevice, set in
 * onViewCreated, supplies the local user for those writes.
 */
package com.dravezo.tahadiy.Fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.tahadiy.Activity.SplashScreen
import com.dravezo.tahadiy.Adapter.NotificationFriendAdapter
import com.dravezo.tahadiy.DialogsFragment.WaitDialog
import com.dravezo.tahadiy.Encapsulation.User.UserFriend
import com.dravezo.tahadiy.Encapsulation.User.UserRequestFriend
import com.dravezo.tahadiy.Encapsulation.User.UserThisApp
import com.dravezo.tahadiy.MyInterface.OnRequestFriendClickListener
import com.dravezo.tahadiy.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot

/**
 * The constructor is private, so instances come only from getFragment.
 */
class NotificationFragment private constructor() : Fragment(), OnRequestFriendClickListener {

    private lateinit var waitDialog:Dialog
    private lateinit var notificationFriendAdapter: NotificationFriendAdapter
    private lateinit var ownerDevice:UserThisApp
    private  val  fireStore by lazy { FirebaseFirestore.getInstance() }
    private  val  fireAuth by lazy { FirebaseAuth.getInstance() }
    private lateinit var waitDialogWithMessage: WaitDialog
    /**
     * This is kept so onStop can detach the listener; it stays null until the first onStart.
     */
    private var requestFriendRegistration: ListenerRegistration? = null
    companion object{
        fun getFragment():NotificationFragment{
            return NotificationFragment()
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_notification, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment is passed as the click listener, so button taps in the adapter's rows
        // arrive in onClick.
        notificationFriendAdapter = NotificationFriendAdapter(context!!,this)
        ownerDevice = SplashScreen.getUser(context!!)
        requireView().findViewById<RecyclerView>(R.id.rec_request_friend).adapter=notificationFriendAdapter
    }

    override fun onStart() {
        super.onStart()
        // A new dialog is built on every start, and the first snapshot event or error from the
        // listener below dismisses it.
        waitDialogWithMessage= WaitDialog.getDialog(null, 20000L, "جار جلب البيانات")
        waitDialogWithMessage.show(fragmentManager!!,null)
        getUserAndSetToAdapter()
    }

    // The listener added in onStart is removed here, so a stopped panel marks no request as seen.
    override fun onStop() {
        requestFriendRegistration?.remove()
        super.onStop()
    }

    private val fireCollectionReferenceFriendUser
    get()=fireStore.collection("userFriends")
    internal val fireCollectionReferenceRequestFriend
        get()= fireCollectionReferenceFriendUser.document("${fireAuth.uid}").collection("canFriends")
    private fun getUserAndSetToAdapter() {
        // The listener fires once with the current data and then again on each change to the
        // collection; the DESCENDING order on date puts the newest requests first.
        requestFriendRegistration = fireCollectionReferenceRequestFriend.orderBy("date",Query.Direction.DESCENDING).addSnapshotListener(object : EventListener<QuerySnapshot>{
            override fun onEvent(snapshot: QuerySnapshot?, e: FirebaseFirestoreException?) {
                waitDialogWithMessage.dismiss()
                if(e!=null){
                    Toast.makeText(context!!,"$e",Toast.LENGTH_LONG).show()
                    return
                }
                // Each request document is mapped to UserRequestFriend and its nested userThisApp
                // is collected. The whole list then replaces the adapter's contents, so a request
                // deleted in onClick drops out on the next event.
                val arrayUser = ArrayList<UserThisApp>()
                for(document in snapshot!!.documents){
                    val userThisApp = document.toObject(UserRequestFriend::class.java)!!.userThisApp
                    arrayUser.add(userThisApp)
                }
                notificationFriendAdapter.setArrayUser(arrayUser)
                // This runs after every snapshot, including snapshots caused by its own updates.
                // For example, 3 new requests give one snapshot and 3 flag updates, which can
                // bring further snapshots; by then their queries find no flags still true, so the
                // chain ends.
                updateAllRequestFriendToWatched()

            }
        })
    }

    private fun updateAllRequestFriendToWatched(){
        // This is a one-time query rather than a listener, and each matching document is then
        // updated on its own.
        fireCollectionReferenceRequestFriend.whereEqualTo("newNotification",true).get().addOnCompleteListener {
            if(it.exception!=null){
                Toast.makeText(context!!,it.exception!!.message,Toast.LENGTH_LONG).show()
                return@addOnCompleteListener
            }
            for(document in it.result!!.documents){
                fireCollectionReferenceRequestFriend.document(document.id).update("newNotification",false)

            }
        }
    }
    /**
     * id is the view id of the button tapped in the adapter row, and userThisApp is the requester
     * shown in that row.
     */
    override fun onClick(id: Int, userThisApp: UserThisApp){


        when(id){

            R.id.btn_iam_friend->{
                waitDialog = SplashScreen.getWaitDialog(context!!)
                waitDialog.show()
                // The steps are chained: the local entry first, then the mirror entry, then the
                // request deletion. Each step runs only after the previous one succeeds, and a
                // failure inside a helper dismisses the dialog and shows the error.
                addChallengeInMe(userThisApp){ friend ->

                    addMeInChallenge(friend){ addedFriend ->
                        //مسح طلب الصداقة ====================================

                        fireCollectionReferenceRequestFriend.document(addedFriend.uid).delete().addOnCompleteListener {
                            waitDialog.dismiss()
                            if(it.exception!=null){
                                Toast.makeText(context!!,it.exception!!.message,Toast.LENGTH_LONG).show()
                                return@addOnCompleteListener
                            }
                            Toast.makeText(context!!,"تم اضافة  "+addedFriend.name+" الى قائمة الاصدقاء",Toast.LENGTH_LONG).show()
                        }


                    }
                }
            }
            R.id.btn_delete->{
                waitDialog = SplashScreen.getWaitDialog(context!!)
                waitDialog.show()
                // Removing the document triggers the snapshot listener, which refreshes the list
                // without the deleted request.
                fireCollectionReferenceRequestFriend.document(userThisApp.uid).delete().addOnCompleteListener {
                    waitDialog.dismiss()
                    if(it.exception!=null){
                        Toast.makeText(context!!,"${it.exception}",Toast.LENGTH_LONG).show()
                        return@addOnCompleteListener
                    }
                    Toast.makeText(context!!,"تم",Toast.LENGTH_LONG).show()
                }
            }
        }

    }
    /**
     * Stores the requester in the local user's hisFriends, keyed by the requester's uid, as a
     * UserFriend with a starter message. The callback receives the same user only after the write
     * succeeds.
     */
    private fun addChallengeInMe(userThisApp: UserThisApp,function:(userThisApp:UserThisApp)->Unit){
        fireCollectionReferenceFriendUser.document(ownerDevice.uid).collection("hisFriends").document(userThisApp.uid).set(
            UserFriend(userThisApp.uid,userThisApp,"ابدا محادثة مع صديقك الجديد")
        ).addOnCompleteListener {taskMyFriend->
            if(taskMyFriend.exception!=null){
                waitDialog.dismiss()
                Toast.makeText(context!!,taskMyFriend.exception!!.message!!,Toast.LENGTH_LONG).show()
                return@addOnCompleteListener
            }
            function.invoke(userThisApp)
        }
    }
    /**
     * This is the mirror write: ownerDevice is stored in the requester's hisFriends under the
     * local uid, and the callback runs only on success.
     */
    internal fun addMeInChallenge(userThisApp: UserThisApp,function:(userThisApp:UserThisApp)->Unit){

        fireCollectionReferenceFriendUser.document(userThisApp.uid).collection("hisFriends").document(ownerDevice.uid).set(
            UserFriend(ownerDevice.uid,ownerDevice,"ابدا محادثة مع صديقك الجديد")
        ).addOnCompleteListener {taskHisFriend->
            if(taskHisFriend.exception!=null){
                waitDialog.dismiss()
                Toast.makeText(context!!,taskHisFriend.exception!!.message!!,Toast.LENGTH_LONG).show()
                return@addOnCompleteListener
            }
            function.invoke(userThisApp)
        }
    }
}
