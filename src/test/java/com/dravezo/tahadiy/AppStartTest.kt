/*
 * Robolectric check of first launch with no signed-in user. The launcher opens SplashScreen, and
 * the main screen then shows fixed name and degree texts, has the online-play item selected in the
 * bottom navigation and shows the Google sign-in button.
 */
package com.dravezo.tahadiy

import android.view.View
import android.widget.TextView
import com.dravezo.tahadiy.Activity.SplashScreen
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Before
    fun setUp() = TestSupport.reset()

    @Test
    fun launcherShowsSplashThenMainScreenSignedOut() {
        val splash = TestSupport.launch()
        assertTrue(splash is SplashScreen)
        val main = TestSupport.startMain()
        assertEquals("UN KNOW", main.findViewById<TextView>(R.id.text_show_name_user).text.toString())
        assertEquals("15", main.findViewById<TextView>(R.id.text_show_degree).text.toString())
        assertEquals(R.id.item_play_online, main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btn_sign_in_with_google).visibility)
    }
}
