/*
 * Signs the device user in with a Google account, then records the profile both in local
 * preferences and in Firestore. signIn starts the Google account picker and asks for an id token.
 * The activity must pass the returned token to firebaseAuthWithGoogle, which exchanges it for a
 * Firebase credential and calls saveUser when that succeeds. saveUser works out the name and user
 * name and stores them with the constructor's image and country. It then reports back through the
 * activity's OnCompleteSignIn, whether the step succeeds or fails.
 */
package com.dravezo.tahadiy.MyClasses

import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.dravezo.tahadiy.Activity.SplashScreen
import com.dravezo.tahadiy.Encapsulation.User.UserThisApp
import com.dravezo.tahadiy.MyInterface.OnCompleteSignIn
import com.dravezo.tahadiy.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Google sign-in for the device user; the result comes back to the activity's onActivityResult,
 * which hands the id token to firebaseAuthWithGoogle.
 */
class SignInWithGoogle(
    private val activity: AppCompatActivity,
    private val image: Int,
    private val name: String,
    private val country: String
) {
    private val fireAuth by lazy { FirebaseAuth.getInstance() }
    /**
     * saveUser reads the stored name and userName from this file and writes the new profile back
     * to it.
     */
    private val sharedPreferences by lazy { activity.getSharedPreferences("challenge_app", Context.MODE_PRIVATE) }

    fun signIn() {
        // Without requestIdToken and the web client id, the sign-in result carries no id token for
        // firebaseAuthWithGoogle to exchange.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(activity.getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        val client = GoogleSignIn.getClient(activity, gso)
        // The result comes back to the activity under SplashScreen.RC_SIGN_IN, so the activity
        // must check for that request code.
        activity.startActivityForResult(client.signInIntent, SplashScreen.RC_SIGN_IN)
    }

    fun firebaseAuthWithGoogle(idToken: String) {
        fireAuth.signInWithCredential(GoogleAuthProvider.getCredential(idToken, null))
            .addOnCompleteListener {
                // The cast requires the activity to implement OnCompleteSignIn. A failure message
                // ends with the task's exception text, or with the text "null" when the task has
                // no exception.
                if (it.isSuccessful) saveUser(fireAuth.uid!!)
                else (activity as OnCompleteSignIn).onCancel("فشل تسجيل الدخول : ${it.exception?.message}")
            }
    }

    // QuestionOnlineFragment passes an empty name, so the stored one is kept then.
    private fun saveUser(uid: String) {
        // The name is the first non-empty value among the constructor argument, the stored name,
        // the Firebase display name and a fixed default. For example, name "" with a stored "Sami"
        // gives "Sami".
        val nameUser = name.ifEmpty { sharedPreferences.getString("name", "")!! }
            .ifEmpty { fireAuth.currentUser?.displayName ?: "" }.ifEmpty { "لاعب" }
        // A stored userName is reused as it is. Otherwise spaces become underscores and the first
        // five uid characters are appended, so "Sami Ali" with uid "abcdef12" gives
        // "Sami_Ali_abcde".
        val userName = sharedPreferences.getString("userName", "")!!
            .ifEmpty { nameUser.replace(" ", "_") + "_" + uid.take(5) }
        // commit writes synchronously, so the preferences already hold the new profile when the
        // Firestore write starts.
        sharedPreferences.edit()
            .putString("uid", uid)
            .putString("name", nameUser)
            .putString("userImage", image.toString())
            .putString("pathCountry", country)
            .putString("userName", userName)
            .commit()
        // set without merge replaces the whole users/{uid} document, and its first field is
        // written as an empty string.
        FirebaseFirestore.getInstance().collection("users").document(uid)
            .set(UserThisApp("", uid, image.toString(), nameUser, userName, country))
            .addOnCompleteListener {
                if (it.isSuccessful) (activity as OnCompleteSignIn).onSuccessful()
                else (activity as OnCompleteSignIn).onCancel("خطأ : ${it.exception?.message}")
            }
    }
}
