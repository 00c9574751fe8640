/*
 * Callback for a dialog button click; the clicked view may be null.
 */
package com.dravezo.tahadiy.MyInterface

import android.view.View

interface OnButtonDialogClick {
    fun onClickButton(v: View?)
}
