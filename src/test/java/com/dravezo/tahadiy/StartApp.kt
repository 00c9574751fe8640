package com.dravezo.tahadiy

import android.widget.TextView
import com.dravezo.tahadiy.TestSupport.idle
import com.dravezo.tahadiy.TestSupport.shoot
import com.dravezo.tahadiy.Activity.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: launches the launcher activity as Android would, runs it until the
 * main screen shows, prints what it shows and writes a PNG of each screen to target/screens/.
 * Its name matches no Surefire pattern, so `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "ar-w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        TestSupport.reset()
        val splash = TestSupport.launch()
        idle()
        shoot(splash.window.decorView, "1-splash")
        TestSupport.idleFor(2000)
        val main = TestSupport.follow(splash, MainActivity::class.java)
        TestSupport.idleFor(1000)
        shoot(main.window.decorView, "2-main-tour")
        while (TestSupport.views(main.window.decorView).any { it is TextView && it.isShown && it.text == "حسنا" }) {
            TestSupport.byText(main.window.decorView, "حسنا").performClick()
            TestSupport.idleFor(1000)
        }
        shoot(main.window.decorView, "3-main")
        val nav = main.findViewById<BottomNavigationView>(R.id.bottom_nav)
        println("name: " + main.findViewById<TextView>(R.id.text_show_name_user).text)
        println("degree: " + main.findViewById<TextView>(R.id.text_show_degree).text)
        println("tab: " + nav.menu.findItem(nav.selectedItemId).title)
    }
}
