// Stand-in for com.xwray:groupie-kotlin-android-extensions (Item bound to a GroupieViewHolder).
package com.xwray.groupie.kotlinandroidextensions

import android.view.View

abstract class Item : com.xwray.groupie.Item<GroupieViewHolder>() {
    override fun createViewHolder(itemView: View): GroupieViewHolder = GroupieViewHolder(itemView)
}
