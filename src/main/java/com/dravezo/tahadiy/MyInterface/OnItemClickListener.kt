/*
 * Click callback that passes the adapter position of the clicked item.
 */
package com.dravezo.tahadiy.MyInterface

interface OnItemClickListener {
    fun onClick(position: Int)
}
