/*
 * Covers the daily reminder alarm set at launch, what its broadcast posts depending on whether the
 * app runs in the background and on sign-in, where each notification's content intent leads, and
 * the text rules of the offline reminder. Background state is faked by giving the shadow activity
 * manager a single process for this package with a chosen importance. Notifications are read from
 * the shadow notification manager, and a tap is reproduced by taking the saved Intent out of the
 * content PendingIntent and building the target activity with it.
 */
package com.dravezo.tahadiy

import android.app.*
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.dravezo.tahadiy.Activity.*
import com.dravezo.tahadiy.DialogsFragment.DialogSearchChallenge
import com.dravezo.tahadiy.Encapsulation.User.UserThisApp
import com.dravezo.tahadiy.Fragments.NotificationFragment
import com.dravezo.tahadiy.MyClasses.OperatorWithQuestions
import com.dravezo.tahadiy.Notification.PublishedNotification
import com.dravezo.tahadiy.Notification.ScheduleNotification.MyBroadcastReceived
import com.dravezo.tahadiy.TestSupport.context
import com.dravezo.tahadiy.TestSupport.idle
import com.dravezo.tahadiy.TestSupport.idleFor
import com.dravezo.tahadiy.TestSupport.preferences
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    private val manager get() = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val day = 86_400_000L

    @Before
    fun setUp() = TestSupport.reset()

    private fun signIn() = FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("n", null)).also { idle() }
    /**
     * Reports this package as the single running process with the given importance; the default,
     * IMPORTANCE_CACHED, counts as background.
     */
    private fun background(importance: Int = RunningAppProcessInfo.IMPORTANCE_CACHED) =
        shadowOf(context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setProcesses(
            listOf(RunningAppProcessInfo(context.packageName, 1, null).also { it.importance = importance }))

    /**
     * Does not send the PendingIntent; it returns the Intent it would start.
     */
    private fun tap(n: Notification) = shadowOf(n.contentIntent!!).savedIntent
    private fun Intent.user() = getSerializableExtra("extra_challenges_or_friend") as UserThisApp
    private fun Activity.tab() = findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId

    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { idleFor(500) }

    @Test
    fun reminderInBackgroundAndEachNotificationOpensItsScreen() {
        preferences.edit().putString("name", "سامي").commit()
        val splash = TestSupport.launch()
        val alarm = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.single()
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        assertEquals(MyBroadcastReceived::class.java.name, shadowOf(alarm.operation!!).savedIntent.component!!.className)
        idleFor(2000)
        TestSupport.follow(splash, MainActivity::class.java)

        // Main is still in front at this point, so the send posts nothing.
        alarm.operation!!.send(); idle()
        assertEquals(0, shadowOf(manager).size())
        background()
        alarm.operation!!.send(); idle()
        val offline = shadowOf(manager).getNotification(0)
        assertEquals("device", offline.channelId)
        assertTrue(shadowOf(offline).contentTitle.startsWith("مرحبا سامي"))
        assertTrue(manager.getNotificationChannel("device").sound.toString().endsWith("/${R.raw.sound_pop}"))
        // Opening the offline reminder selects the offline item.
        assertEquals(R.id.item_play_offline, open(MainActivity::class.java, tap(offline)).tab())

        signIn()
        preferences.edit().putString("pathCountry", "flags/sa.png").commit()
        alarm.operation!!.send(); idle()
        val challenge = shadowOf(manager).getNotification(0)
        assertEquals("device_challenge", challenge.channelId)
        val challenger = tap(challenge).user()
        // The text begins with the name of the challenger carried in the intent extra.
        assertTrue(shadowOf(challenge).contentText.startsWith(challenger.name))
        assertNotNull(challenge.getLargeIcon())
        val online = open(MainActivity::class.java, tap(challenge))
        assertEquals(R.id.item_play_online, online.tab())
        val search = TestSupport.dialog<DialogSearchChallenge>(online).requireView()
        assertTrue(TestSupport.views(search).any { it is TextView && it.text == challenger.name })
        // Opening the challenge leaves no notification posted.
        assertEquals(0, shadowOf(manager).size())

        val friend = UserThisApp("", "friend-uid", "7", "ريم", "reem", "flags/eg.png")
        val message = post(friend, SplashScreen.TYPE_NEW_MESSAGE, "مرحبا")
        // The channel id matches the value passed as the fifth constructor argument of the friend.
        assertEquals("reem", message.channelId)
        val chat = open(ChatToFriend::class.java, tap(message))
        assertEquals("ريم", chat.findViewById<TextView>(R.id.text_name_friend_chat).text)
        val request = post(friend, SplashScreen.TYPE_NEW_FRINED)
        assertTrue(shadowOf(request).contentText.startsWith("ريم"))
        val panel = open(MainActivity::class.java, tap(request))
        assertTrue(panel.supportFragmentManager.findFragmentById(R.id.frame_layout_two) is NotificationFragment)
    }

    @Test
    fun staleChallengeSearchesAnother() {
        signIn()
        background(RunningAppProcessInfo.IMPORTANCE_SERVICE)
        MyBroadcastReceived().onReceive(context, Intent(context, MyBroadcastReceived::class.java))
        val intent = tap(shadowOf(manager).getNotification(0))
        val challenger = intent.user()
        intent.putExtra("extra_challenges_or_friend", challenger.copy(uid = (System.currentTimeMillis() - 31000).toString()))
        open(MainActivity::class.java, intent)
        assertTrue(ShadowToast.getTextOfLatestToast().contains(challenger.name))
    }

    private fun post(user: UserThisApp?, type: String, text: String? = null) =
        PublishedNotification.getInstance(context, user, type).apply { createNotificationChannel() }.getNotification(text)
    private fun offlineText() = shadowOf(post(null, "type_offline")).contentText.toString()

    @Test
    fun offlineTextRules() {
        val now = System.currentTimeMillis()
        preferences.edit().putLong(SplashScreen.KEY_LAST_OPEN_APP, now - 11 * day)
            .putLong(SplashScreen.KEY_LAST_OPEN_LEVEL_QUESTION, now - 8 * day).commit()
        assertTrue(offlineText().startsWith("لقد غبت عنا"))
        assertTrue(preferences.getLong(SplashScreen.KEY_LAST_OPEN_APP, 0) >= now)

        val levels = OperatorWithQuestions.getInstance(context).levelQuestions
        preferences.edit().putInt("sum", 2).putBoolean("2_level_0_question", false).commit()
        val hint = offlineText()
        assertTrue(hint.contains("( ${levels[2 * 6 + 2]} )") && hint.endsWith(": ${levels[2 * 6 + 3]}"))
        assertTrue(preferences.getLong(SplashScreen.KEY_LAST_OPEN_LEVEL_QUESTION, 0) in now..now + day)

        val random = listOf("هل تشعر بالملل", "عائلة تحدي", "هناك العديد من المراحل", "قم بتسجيل الدخول")
        // The text is passed as the assertion message, so a failing run shows which opening came
        // up.
        repeat(6) { val text = offlineText(); assertTrue(text, random.any { text.startsWith(it) }) }

        preferences.edit().putInt("sum", levels.size / 6).putLong(SplashScreen.KEY_LAST_OPEN_LEVEL_QUESTION, now - 8 * day).commit()
        assertTrue(offlineText().startsWith("مبارك لك حل جميع مراحل اللعب"))
        assertTrue(preferences.getLong(SplashScreen.KEY_LAST_OPEN_LEVEL_QUESTION, 0) > now + 29 * day)
    }
}
