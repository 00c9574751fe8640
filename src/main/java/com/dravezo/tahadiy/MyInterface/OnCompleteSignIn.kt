/*
 * Sign-in outcome callback; SignInWithGoogle casts its activity to this interface to report.
 */
package com.dravezo.tahadiy.MyInterface

interface OnCompleteSignIn {
    fun onSuccessful()
    fun onCancel(message: String)
}
