/*
 * Callback that passes a user name and an integer image value on a click.
 */
package com.dravezo.tahadiy.MyInterface

interface OnButtonDialogClickResultValues {
    fun onClick(nameUser: String, imageUser: Int)
}
