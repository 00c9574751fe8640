/*
 * Click callback that passes the name of the chosen country.
 */
package com.dravezo.tahadiy.MyInterface

interface OnItemCountryListener {
    fun onClick(countryName: String)
}
