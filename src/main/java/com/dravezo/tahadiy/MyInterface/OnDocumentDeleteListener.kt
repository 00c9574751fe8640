/*
 * Delete outcome callback; UserFriendsFragment closes its wait dialog and shows a toast.
 */
package com.dravezo.tahadiy.MyInterface

interface OnDocumentDeleteListener {
    fun onDeleteSuccessful()
    fun onDeleteFailure(message: String)
}
