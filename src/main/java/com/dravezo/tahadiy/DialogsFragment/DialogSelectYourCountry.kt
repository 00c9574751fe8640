/*
 * Shows a searchable country list in a dialog and reports the picked country through the listener
 * given at construction. onViewCreated loads two parallel resource arrays, one of paths and one of
 * display names. It takes out the entries listed in country_random, sorts the rest by name, and
 * then puts the country_random entries back at the top. The path list goes to CountryAdapter, and
 * each edit to the search field builds a filtered path list and hands it to the adapter. Index i
 * of both arrays must describe the same country, so every step moves paths and names together.
 */
package com.dravezo.tahadiy.DialogsFragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.tahadiy.Activity.SplashScreen
import com.dravezo.tahadiy.Adapter.CountryAdapter
import com.dravezo.tahadiy.MyInterface.OnItemCountryListener
import com.dravezo.tahadiy.R

/**
 * Instances are built through getDialog, which hands the click listener to the constructor. One
 * that the system re-creates, after a rotation, has no listener and closes itself.
 */
class DialogSelectYourCountry(private val onItemCountryListener: OnItemCountryListener? = null) : DialogFragment(),TextWatcher {
    private lateinit var arrayCountryPath:ArrayList<String>
    private lateinit var arrayCountryName:ArrayList<String>
    private lateinit var countryAdapter: CountryAdapter
    companion object{
        fun getDialog(onItemCountryListener: OnItemCountryListener):DialogSelectYourCountry{
            return DialogSelectYourCountry(onItemCountryListener)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
         return inflater.inflate(R.layout.fragment_dialog_select_yout_country, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (onItemCountryListener == null) return dismiss()
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent) // الخلفية الشفافة

        arrayCountryPath = ArrayList();
        arrayCountryPath.addAll(resources.getStringArray(R.array.country_path));

        arrayCountryName = ArrayList(); arrayCountryName.addAll(resources.getStringArray(R.array.country));

        // The order matters: removing before sorting keeps the country_random entries out of the
        // alphabetical part, and adding after sorting places them above it.
        removeArabicCountry();
        sortCountries();
        addArabicCountriesToArray();

        // onTextChanged never edits these arrays; it gives the adapter a new list, so an empty
        // query can rebuild the full list from them.
        countryAdapter = CountryAdapter(this,context!!,arrayCountryPath,onItemCountryListener!!)

        val selectCountry = requireView().findViewById<RecyclerView>(R.id.rec_select_country)
        selectCountry.adapter = countryAdapter


        val searchCountry = requireView().findViewById<EditText>(R.id.search_country)

        searchCountry.addTextChangedListener(this)


    }

    private fun addArabicCountriesToArray() {
        val arabicCountry =
            context!!.resources.getStringArray(R.array.country_random)
        // Walking the array backwards while inserting at 0 keeps its order: for A, B, C it inserts
        // C, then B before it, then A, which gives A, B, C at the top.
        arabicCountry.reversed()
            .forEach {
                arrayCountryPath.add(0,it); arrayCountryName.add(0,SplashScreen.getNameCountry(context!!,it))
            } // اسماء الدول العربيه

    }

    private fun removeArabicCountry() {
        val arabicCountry =
            context!!.resources.getStringArray(R.array.country_random)
        arabicCountry
            .forEach {
                // ArrayList.remove drops only the first equal element and does nothing when none
                // matches.
                arrayCountryPath.remove(it);arrayCountryName.remove(SplashScreen.getNameCountry(context!!,it))
            }

    }

    private fun sortCountries() {
        // Compares each later entry with position i and swaps when it is smaller, an in-place
        // O(n²) sort; String comparison uses code-unit order, so it is case-sensitive and ignores
        // locale.
        for (i in arrayCountryName.indices) {
            for (j in i until arrayCountryName.size) {
                // Sort by name and keep each path at the same index as its name
                if (arrayCountryName[i] > arrayCountryName[j]) {
                    var temp = arrayCountryName[i]; arrayCountryName[i] = arrayCountryName[j]; arrayCountryName[j] = temp
                    temp = arrayCountryPath[i]; arrayCountryPath[i] = arrayCountryPath[j];arrayCountryPath[j] = temp

                }
            }
        }
    }

    /**
     * Keeps an entry when the typed text is a case-sensitive substring of its path or its name; an
     * empty field matches every entry.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val arrayResult = ArrayList<String>()
        for (i in arrayCountryPath.indices){
            if(arrayCountryPath[i].contains(s.toString()) || arrayCountryName[i].contains(s.toString()) ){
                arrayResult.add(arrayCountryPath[i])
            }
        }
        countryAdapter.setArrayCountryPath(arrayResult)
        countryAdapter.notifyDataSetChanged()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun afterTextChanged(s: Editable?) {

    }
}
