/*
 * Shared helpers for the Robolectric tests. reset clears Firebase state before each test, and idle
 * and idleFor run the main looper. launch, follow and startMain walk the app from its launcher
 * activity to MainActivity. views, byText, dialogs, dialog and shoot find or capture what is on
 * screen. Activities are built from the intents the previous one recorded, so the order is launch,
 * then looper time for the splash, then follow.
 */
package com.dravezo.tahadiy

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.dravezo.tahadiy.Activity.MainActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.time.Duration

/** Shared steps of the tests: a clean process, the looper, the app's start and what is on screen. */
object TestSupport {
    val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * The app's preference file; tests seed and read the profile through it.
     */
    val preferences get() = context.getSharedPreferences("challenge_app", Context.MODE_PRIVATE)

    fun reset() {
        // Gives every media source a length of 100 ms and no preparation delay, so
        // ShadowMediaPlayer has media info for whatever the app plays.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        FirebaseFirestore.getInstance().clearPersistence()
        FirebaseAuth.getInstance().signOut()
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * idle runs the tasks due now; idleFor moves the looper clock ahead by ms and runs the tasks
     * falling due on the way.
     */
    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The launcher activity as Android starts it. */
    fun launch(): Activity {
        // The manifest's launcher intent, so the start uses the activity Android would open.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Starts the activity that [from] asked for, as Android would. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        // Consumes the recorded start and fails with its component when it is not cls.
        val next = shadowOf(from).nextStartedActivity!!
        check(next.component!!.className == cls.name) { "started ${next.component}" }
        return Robolectric.buildActivity(cls, next).setup().get().also { idle() }
    }

    /** Launcher → splash → main screen; with [tour] false the first-start tours count as seen. */
    fun startMain(tour: Boolean = false, extras: Intent? = null): MainActivity {
        // Marks both showcase tours as fired so they do not cover the main screen.
        if (!tour) context.getSharedPreferences("material_showcaseview_prefs", Context.MODE_PRIVATE)
            .edit().putBoolean("fired_1", true).putBoolean("fired_2", true).commit()
        val splash = launch()
        // The extras are added after setup, so only code that reads the splash's intent later sees
        // them.
        extras?.let { splash.intent.putExtras(it) }
        // Two seconds of looper time let the splash start MainActivity.
        idleFor(2000)
        return follow(splash, MainActivity::class.java)
    }

    /**
     * Depth-first, with each parent listed before its children.
     */
    fun views(root: View): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) }
        else listOf(root)

    fun byText(root: View, text: String): View =
        views(root).first { it is TextView && it.isShown && it.text.toString() == text }

    /**
     * Dialog fragments held by the activity, plus those in the child managers of added fragments;
     * deeper nesting is not searched.
     */
    fun dialogs(activity: AppCompatActivity): List<DialogFragment> =
        activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>() +
            activity.supportFragmentManager.fragments.flatMap { f ->
                if (f.isAdded) f.childFragmentManager.fragments.filterIsInstance<DialogFragment>() else emptyList()
            }

    /**
     * The last match, which is the most recently added; it throws NoSuchElementException when none
     * exists, so tests use it as an assertion.
     */
    inline fun <reified T : DialogFragment> dialog(activity: AppCompatActivity): T =
        dialogs(activity).filterIsInstance<T>().last()

    fun shoot(view: View, name: String, dir: String = "target/screens"): File {
        // The view's current width and height size the bitmap, so it must already be laid out.
        val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bmp))
        val f = File(dir, "$name.png").apply { parentFile!!.mkdirs() }
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen ${f.path}")
        return f
    }
}
