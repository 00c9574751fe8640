// Stand-in for com.xwray:groupie (GroupieViewHolder): a RecyclerView.ViewHolder of one Item.
package com.xwray.groupie

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class GroupieViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
