/*
 * Holds a fragment and the title shown with it, both mutable.
 */
package com.dravezo.tahadiy.Encapsulation

import androidx.fragment.app.Fragment

data class FragmentsViewPager(var fragment: Fragment, var title: String)
