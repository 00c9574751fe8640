/*
 * Sends a friend request from me to user in Firestore while a wait dialog is shown. When the write
 * completes, the dialog is dismissed, the optional callback gets the outcome, and a message dialog
 * is shown. After a success only, the recipient's uid is also appended to a numbered list in
 * shared preferences.
 */
package com.dravezo.tahadiy.MyClasses

import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.dravezo.tahadiy.Activity.SplashScreen
import com.dravezo.tahadiy.DialogsFragment.DialogShowMessage
import com.dravezo.tahadiy.DialogsFragment.WaitDialog
import com.dravezo.tahadiy.Encapsulation.User.UserRequestFriend
import com.dravezo.tahadiy.Encapsulation.User.UserThisApp
import com.dravezo.tahadiy.MyInterface.OnCompleteSendRequestToUser
import com.google.firebase.firestore.FirebaseFirestore

class SendRequestToUser(
    private val me: UserThisApp,
    private val user: UserThisApp,
    private val activity : AppCompatActivity,
    private val onCompleteSendRequestToUser: OnCompleteSendRequestToUser? = null
) {
    private val firestore by lazy { FirebaseFirestore.getInstance() }
    private lateinit var dialogWait: WaitDialog
    fun sendRequest(){
        dialogWait = WaitDialog.getDialog()
        dialogWait.show(activity.supportFragmentManager,null)

        // The path userFriends/{user.uid}/canFriends/{me.uid} is keyed by recipient then sender,
        // so sending again overwrites the same document through set.
        fireCollectionReferenceAddMeFriend
            .document(user.uid)
            .collection("canFriends")
            .document(me.uid)
            .set(UserRequestFriend(user.uid, me, true, System.currentTimeMillis()))
            .addOnCompleteListener {
                dialogWait.dismiss()
                // The callback runs before any message dialog, for both success and failure.
                onCompleteSendRequestToUser?.onCompleteListener(it.isSuccessful)
                if (it.isSuccessful){
                    DialogShowMessage.showMessage("تم ارسال طلب الصداقة")
                        .show(activity.supportFragmentManager,null)
                    saveUserRequest()
                }else{
                    DialogShowMessage.showMessage("خطأ :${it.exception}")
                        .show(activity.supportFragmentManager,null)
                }
            }

    }

    private fun saveUserRequest() {
        // A missing counter reads as -1, so the first saved request gets index 0 and the key
        // KEY_REQUEST_FRIEND + "0". Resending to the same user still adds a new key.
        val count = sharedPreferences.getInt(SplashScreen.COUNT_REQUEST_FRIEND,-1)+1
        sharedPreferencesEditor
            .putInt(SplashScreen.COUNT_REQUEST_FRIEND,count)
            .putString(SplashScreen.KEY_REQUEST_FRIEND+count,user.uid)
            .apply()
    }
    private val sharedPreferences by lazy { activity.getSharedPreferences("challenge_app", Context.MODE_PRIVATE) }
    /**
     * Each access calls edit() again, so puts belong in one chain ending in apply(), as in
     * saveUserRequest.
     */
    private val sharedPreferencesEditor get() = sharedPreferences.edit()
    private val  fireCollectionReferenceAddMeFriend get() = firestore.collection("userFriends")
}
