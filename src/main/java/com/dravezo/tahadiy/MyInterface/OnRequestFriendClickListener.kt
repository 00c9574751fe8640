/*
 * Click callback that passes an integer id and the user it concerns.
 */
package com.dravezo.tahadiy.MyInterface

import com.dravezo.tahadiy.Encapsulation.User.UserThisApp

interface OnRequestFriendClickListener {
    fun onClick(id: Int, userThisApp: UserThisApp)
}
