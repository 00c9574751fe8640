// Stand-in for Firebase Auth (a sign-in service): signing in with a Google id token gives a user
// whose uid is derived from that token, with the name and mail of the Google account it came from.
package com.google.firebase.auth

import android.os.Handler
import android.os.Looper
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.security.MessageDigest

class FirebaseAuth private constructor() {
    @Volatile var currentUser: FirebaseUser? = null
        private set
    val uid: String? get() = currentUser?.uid

    /** Completes on the main looper; the user is current from then on. */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val token = credential.idToken.toString()
        val uid = MessageDigest.getInstance("SHA-256").digest(token.toByteArray())
            .joinToString("") { "%02x".format(it) }.take(28)
        val account = GoogleSignIn.accounts[token]
        val user = FirebaseUser(uid, account?.displayName, account?.email)
        val source = TaskCompletionSource<AuthResult>()
        Handler(Looper.getMainLooper()).post { currentUser = user; source.setResult(AuthResult(user)) }
        return source.task
    }

    fun signOut() { currentUser = null }

    companion object {
        private val instance = FirebaseAuth()
        @JvmStatic fun getInstance() = instance
    }
}

class FirebaseUser internal constructor(val uid: String, val displayName: String?, val email: String?)

class AuthResult internal constructor(val user: FirebaseUser?)

class AuthCredential internal constructor(internal val idToken: String?)

class GoogleAuthProvider private constructor() {
    companion object { @JvmStatic fun getCredential(idToken: String?, accessToken: String?) = AuthCredential(idToken) }
}
