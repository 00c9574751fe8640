// Stand-in for Google Sign-In: the sign-in intent is answered by whoever plays the system (a run or
// a test), which returns RESULT_OK with a GoogleSignInAccount under GoogleSignIn.EXTRA_ACCOUNT.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

object GoogleSignIn {
    /** Action of the intent the client starts. */
    const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
    /** Extra of the result intent holding the chosen GoogleSignInAccount. */
    const val EXTRA_ACCOUNT = "googleSignInAccount"

    /** Accounts by id token, so Firebase Auth knows whose token it is given. */
    internal val accounts = ConcurrentHashMap<String, GoogleSignInAccount>()

    @JvmStatic fun getClient(context: Context, options: GoogleSignInOptions) = GoogleSignInClient(options)

    /** Already complete: the account carried in [data], or an ApiException when there is none. */
    @JvmStatic fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        @Suppress("DEPRECATION")
        val account = data?.getSerializableExtra(EXTRA_ACCOUNT) as? GoogleSignInAccount
            ?: return Tasks.forException(ApiException(Status(CommonStatusCodes.CANCELED)))
        account.idToken?.let { accounts[it] = account }
        return Tasks.forResult(account)
    }
}

class GoogleSignInClient internal constructor(private val options: GoogleSignInOptions) {
    val signInIntent: Intent get() = Intent(GoogleSignIn.ACTION_SIGN_IN)

    fun signOut(): Task<Void> = TaskCompletionSource<Void>().also { it.setResult(null) }.task
}

class GoogleSignInOptions private constructor(internal val serverClientId: String?, internal val email: Boolean) {
    class Builder(private var options: GoogleSignInOptions) {
        fun requestIdToken(serverClientId: String) = apply { options = GoogleSignInOptions(serverClientId, options.email) }
        fun requestEmail() = apply { options = GoogleSignInOptions(options.serverClientId, true) }
        fun build() = options
    }

    companion object { @JvmField val DEFAULT_SIGN_IN = GoogleSignInOptions(null, false) }
}

class GoogleSignInAccount(val idToken: String?, val displayName: String?, val email: String?, val id: String?) : Serializable {
    init { idToken?.let { GoogleSignIn.accounts[it] = this } }
}
