/*
 * Tracks the results of two delete attempts and tells the registered OnDocumentDeleteListener once
 * both have finished. Each success or failure call raises deleteCountTry, and a failure also
 * stores its message. With no listener set, the counters still advance but nothing is reported.
 */
package com.dravezo.tahadiy.MyClasses

import com.dravezo.tahadiy.MyInterface.OnDocumentDeleteListener

class MyInt(
    private var deleteSuccessful: Int = 0,
    private var deleteCountTry: Int = 0,
     ) {

    private var onDeleteDocumentListener: OnDocumentDeleteListener? = null

    fun setOnDocumentDeleteListener(onDeleteDocumentListener: OnDocumentDeleteListener){
        this.onDeleteDocumentListener = onDeleteDocumentListener
    }
    fun removeOnDocumentDeleteListener(){
        this.onDeleteDocumentListener = null
    }
    private var exception = ""
    fun plusNumberSuccessful(){
        deleteSuccessful++
        deleteCountTry++
        if (onDeleteDocumentListener != null)
            // Two successes report success. A mix, such as a failure then a success, reaches
            // deleteCountTry 2 with deleteSuccessful 1, so it reports the stored failure message
            // instead.
            if (deleteSuccessful == 2) onDeleteDocumentListener!!.onDeleteSuccessful()
            else if (deleteCountTry == 2) onDeleteDocumentListener!!.onDeleteFailure(exception)
    }
    fun plusNumberFailure(message : String){
        this.exception = message; deleteCountTry++
        if (onDeleteDocumentListener != null)
            if (deleteCountTry == 2) onDeleteDocumentListener!!.onDeleteFailure(message)
    }
}
