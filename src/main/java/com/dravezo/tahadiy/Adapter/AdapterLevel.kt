/*
 * Binds a fixed number of level rows, each showing its 1-based number, and locks any row whose
 * position is past openLevel: it shows the lock mark, uses the locked background and takes no
 * clicks. Open rows pass their 0-based position to the listener.
 */
package com.dravezo.tahadiy.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.tahadiy.MyInterface.OnItemClickListener
import com.dravezo.tahadiy.R

/**
 * Levels are 0-based positions shown as position + 1. openLevel is the stored "sum": the newest
 * open level, so every position above it is locked.
 */
class AdapterLevel(
    private val countLevel: Int,
    var openLevel: Int,
    private val onItemClickListener: OnItemClickListener
) : RecyclerView.Adapter<AdapterLevel.LevelHolder>() {

    class LevelHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textNumber: TextView = view.findViewById(R.id.text_level_number)
        val textLock: TextView = view.findViewById(R.id.text_level_lock)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LevelHolder =
        LevelHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_level, parent, false))

    override fun getItemCount(): Int = countLevel

    override fun onBindViewHolder(holder: LevelHolder, position: Int) {
        // With openLevel 2, positions 0 to 2 (shown as 1 to 3) are open, and position 3, shown as
        // 4, is the first locked row.
        val locked = position > openLevel
        holder.textNumber.text = (position + 1).toString()
        holder.textLock.visibility = if (locked) View.VISIBLE else View.GONE
        holder.itemView.setBackgroundResource(if (locked) R.drawable.bg_row_level_locked else R.drawable.bg_row_level_open)
        holder.itemView.isClickable = !locked
        // Locked rows are given a null listener because holders are recycled, and a holder bound
        // as open earlier would otherwise keep its old listener.
        holder.itemView.setOnClickListener(if (locked) null else View.OnClickListener {
            onItemClickListener.onClick(position)
        })
    }
}
