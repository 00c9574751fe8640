/*
 * Lists country paths as rows of flag and name, both resolved from the path by SplashScreen
 * helpers. A tap hands that path to OnItemCountryListener first and only then dismisses the dialog
 * the adapter was built for, so the listener runs while the dialog is still showing.
 */
package com.dravezo.tahadiy.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.tahadiy.Activity.SplashScreen
import com.dravezo.tahadiy.MyInterface.OnItemCountryListener
import com.dravezo.tahadiy.R

/**
 * Rows of country paths (flag and name). A pick reports the path and closes the dialog.
 */
class CountryAdapter(
    private val dialog: DialogFragment,
    private val context: Context,
    private var arrayCountryPath: ArrayList<String>,
    private val onItemCountryListener: OnItemCountryListener
) : RecyclerView.Adapter<CountryAdapter.CountryHolder>() {

    class CountryHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageCountry: ImageView = view.findViewById(R.id.image_country)
        val textCountry: TextView = view.findViewById(R.id.text_country_name)
    }

    /**
     * Only the reference is swapped and nothing is notified here, so the caller must notify the
     * adapter after setting a new list, or the rows keep the old count and items.
     */
    fun setArrayCountryPath(arrayCountryPath: ArrayList<String>) {
        this.arrayCountryPath = arrayCountryPath
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryHolder =
        CountryHolder(LayoutInflater.from(context).inflate(R.layout.row_country, parent, false))

    override fun getItemCount(): Int = arrayCountryPath.size

    override fun onBindViewHolder(holder: CountryHolder, position: Int) {
        val path = arrayCountryPath[position]
        SplashScreen.changeImageCountry(context, holder.imageCountry, path)
        holder.textCountry.text = SplashScreen.getNameCountry(context, path)
        // The listener is set on every bind, so a recycled row reports the path of its current
        // position rather than the path it was first bound to.
        holder.itemView.setOnClickListener {
            onItemCountryListener.onClick(path)
            dialog.dismiss()
        }
    }
}
