// Stand-in for com.xwray:groupie (GroupAdapter): a RecyclerView adapter over a list of Items;
// each Item's layout id is its view type.
package com.xwray.groupie

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

fun interface OnItemClickListener {
    fun onItemClick(item: Item<*>, view: View)
}

/**
 * update clears the list and calls notifyDataSetChanged in this stub, whereas Groupie's update
 * works out a DiffUtil diff against the old contents and sends only the resulting insert, remove,
 * move and change notifications.
 */
open class GroupAdapter<VH : GroupieViewHolder> : RecyclerView.Adapter<VH>() {
    private val items = ArrayList<Item<*>>()
    private var onItemClickListener: OnItemClickListener? = null

    fun add(item: Item<*>) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    fun add(index: Int, item: Item<*>) {
        items.add(index, item)
        notifyItemInserted(index)
    }

    fun addAll(newItems: Collection<Item<*>>) {
        val start = items.size
        items.addAll(newItems)
        notifyItemRangeInserted(start, newItems.size)
    }

    fun remove(item: Item<*>) {
        val index = items.indexOf(item)
        if (index >= 0) {
            items.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun update(newItems: Collection<Item<*>>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun getItem(position: Int): Item<*> = items[position]

    fun getAdapterPosition(item: Item<*>): Int = items.indexOf(item)

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].getLayout()

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return items.first { it.getLayout() == viewType }.createViewHolder(view) as VH
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position] as Item<VH>
        onItemClickListener?.let { listener ->
            holder.itemView.setOnClickListener { listener.onItemClick(item, it) }
        }
        item.bind(holder, position)
    }
}
