// Stand-in for com.xwray:groupie-kotlin-android-extensions (GroupieViewHolder with containerView).
package com.xwray.groupie.kotlinandroidextensions

import android.view.View

open class GroupieViewHolder(val containerView: View) : com.xwray.groupie.GroupieViewHolder(containerView)
