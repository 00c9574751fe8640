/*
 * Plays the timed single-player offline quiz: the start dialog, answering by matching buttons
 * against the a4 key, the delete-two and swap helps, running out of time, the error and retry
 * dialog, and how much of a run is added to the stored "degree". Questions come from three pools,
 * one per level, and level() finds which pool holds the current question. All dialog helpers act
 * on the last added dialog of the game screen. start() opens the screen with a fixed time extra
 * and clicks its start button.
 */
package com.dravezo.tahadiy

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dravezo.tahadiy.Activity.QuestionOnePlayerOffline
import com.dravezo.tahadiy.DialogsFragment.*
import com.dravezo.tahadiy.MyClasses.OperatorWithQuestions
import com.dravezo.tahadiy.TestSupport.idle
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowInstrumentation

@RunWith(RobolectricTestRunner::class)
class OnePlayerOfflineTest {
    /**
     * Index 0..2 holds levels 1..3, each mapping a question text to its a4 field.
     */
    private val pools = (1..3).map { l -> OperatorWithQuestions.getInstance(TestSupport.context).getQuestions(l).associate { it.q to it.a4 } }
    private lateinit var g: QuestionOnePlayerOffline

    @Before
    fun setUp() = TestSupport.reset()

    private fun top() = TestSupport.dialogs(g).last { it.isAdded }
    private fun tap(id: Int) { top().requireView().findViewById<View>(id).performClick(); idle() }
    private fun said() = TestSupport.views(top().requireView()).filterIsInstance<TextView>().joinToString("\n") { it.text }
    private fun q() = g.findViewById<TextView>(R.id.text_show_question).text.toString()
    /**
     * Gives 0 when no pool holds the current question, because indexOfFirst returns -1.
     */
    private fun level() = pools.indexOfFirst { q() in it } + 1
    private fun buttons() = TestSupport.views(g.findViewById(R.id.layout_button_answer)).filterIsInstance<Button>()
    private fun answer(right: Boolean) {
        val a = pools[level() - 1][q()]
        buttons().first { (it.text == a) == right && it.isEnabled }.performClick(); idle()
    }
    /**
     * The default 15f matches the starting balance when nothing has been stored yet.
     */
    private fun degree() = TestSupport.preferences.getFloat("degree", 15f)
    private fun start() {
        val i = Intent(TestSupport.context, QuestionOnePlayerOffline::class.java).putExtra("extra_time", 2)
        g = Robolectric.buildActivity(QuestionOnePlayerOffline::class.java, i).setup().get(); idle()
        tap(R.id.btn_start_play)
    }

    @Test
    fun runFromOfflineTabWithHelpsAdTimeOutAndExit() {
        val main = TestSupport.startMain()
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).findViewById<View>(R.id.item_play_offline).performClick(); idle()
        main.findViewById<View>(R.id.card_select_time).performClick(); idle()
        TestSupport.dialog<DialogShowMessage>(main).dismiss()
        main.findViewById<View>(R.id.rd_time_5).performClick(); idle()
        assertEquals("1", TestSupport.preferences.getString("time_play_offline", null))
        main.findViewById<View>(R.id.start_play_offline).performClick(); idle()
        g = TestSupport.follow(main, QuestionOnePlayerOffline::class.java)
        assertTrue(said().contains("0.3\n0.6"))
        tap(R.id.btn_start_play)
        assertEquals(1, level())
        val time = g.findViewById<TextView>(R.id.text_show_time_out)
        assertEquals(Color.WHITE, time.currentTextColor)
        // Waits up to four seconds for the timer to reach "3".
        repeat(4) { if (time.text.toString() != "3") TestSupport.idleFor(1000) }
        assertEquals("3" to Color.RED, time.text.toString() to time.currentTextColor)
        answer(true)
        assertTrue(said().contains("نقاط هذه الجولة: 0.3"))
        tap(R.id.button_next_after_answer_current)

        g.findViewById<View>(R.id.lay_help_delete_two_answer).performClick(); idle()
        val right = pools[0][q()]
        // Delete-two keeps the right answer plus exactly one wrong answer enabled.
        assertEquals(listOf(right), buttons().filter { it.isEnabled }.map { it.text }.filter { it == right })
        assertEquals(2, buttons().count { it.isEnabled })
        // The help's listener is removed after its first use.
        assertFalse(g.findViewById<View>(R.id.lay_help_delete_two_answer).hasOnClickListeners())
        val before = q()
        g.findViewById<View>(R.id.lay_help_swap_answer).performClick(); idle()
        assertNotEquals(before, q())
        assertFalse(g.findViewById<View>(R.id.lay_help_swap_answer).hasOnClickListeners())
        answer(false)
        tap(R.id.button_next_question)
        answer(true)
        assertTrue(said().contains("أجبت عن 2 "))
        tap(R.id.button_next_after_answer_current)

        // With no answer given, eight seconds end the round on the time-out dialog.
        TestSupport.idleFor(8000)
        assertTrue(top() is DialogAfterAnswerError && said().contains("انتهى الوقت"))
        assertEquals(15.45f, degree(), 0.001f)
        tap(R.id.button_try_again_after_answer_error)
        answer(true)
        assertTrue(said().contains("أجبت عن 1 "))
        tap(R.id.button_next_after_answer_current)
        g.onBackPressed(); idle()
        tap(R.id.button_cancel_dialog_exit_challenge)
        assertFalse(g.isFinishing)
        g.onBackPressed(); idle()
        tap(R.id.button_exit_dialog_exit_challenge)
        assertTrue(g.isFinishing)
        assertEquals(15.6f, degree(), 0.001f)
        // A pause and resume make main reread the stored degree into its label.
        ShadowInstrumentation.getInstrumentation().run { callActivityOnPause(main); callActivityOnResume(main) }
        assertEquals("15.6", main.findViewById<TextView>(R.id.text_show_degree).text.toString())
    }

    @Test
    fun levelsSwitchAfterSixAndElevenAndTheFifteenthBanksTheRun() {
        start()
        val levels = (1..15).map { n ->
            level().also {
                answer(true)
                if (n < 15) { assertTrue(said().contains("أجبت عن $n ")); tap(R.id.button_next_after_answer_current) }
            }
        }
        assertEquals(List(6) { 1 } + List(5) { 2 } + List(4) { 3 }, levels)
        assertTrue(top() is DialogEndChallengeOnPlayer && said().contains("ربحت 24 "))
        assertEquals(39f, degree(), 0.001f)
        tap(R.id.button_play_again_end_challenge_on_player)
        assertEquals(1 to "0", level() to g.findViewById<TextView>(R.id.text_degree_plus).text.toString())
    }

    @Test
    fun quittingAfterARightAnswerBanksTheWholeRun() {
        start()
        answer(true); tap(R.id.button_next_after_answer_current)
        answer(true); tap(R.id.button_exit_after_answer_current)
        assertEquals(15.6f, degree(), 0.001f)
        tap(R.id.btn_exit_act)
        assertTrue(g.isFinishing)
    }

    @Test
    fun lossBanksHalfAndTheAdRetryComesOncePerRun() {
        start()
        answer(true); tap(R.id.button_next_after_answer_current)
        answer(true); tap(R.id.button_next_after_answer_current)
        answer(false)
        assertTrue(top() is DialogNextQuestion)
        tap(R.id.button_next_question)
        val right = pools[level() - 1][q()]
        answer(false)
        assertTrue(top() is DialogAfterAnswerError && said().contains("الإجابة الصحيحة: $right"))
        assertEquals(15.3f, degree(), 0.001f)
        assertEquals(1, TestSupport.preferences.getInt("count_play_in_level", 0))
        tap(R.id.button_try_again_after_answer_error)
        answer(true); tap(R.id.button_next_after_answer_current)
        answer(false)
        assertTrue(top() is DialogAfterAnswerError)
        assertEquals(15.4f, degree(), 0.001f)
    }

    @Test
    fun rotationWithAGameDialogOpenLeavesOneWorkingStart() {
        val i = Intent(TestSupport.context, QuestionOnePlayerOffline::class.java).putExtra("extra_time", 2)
        val c = Robolectric.buildActivity(QuestionOnePlayerOffline::class.java, i).setup()
        repeat(2) { // the second rotation comes with the after-answer dialog open
            g = c.recreate().get().also { idle() }
            assertEquals(listOf(DialogStartPlayOnPlayerOffline::class), TestSupport.dialogs(g).map { it::class })
            tap(R.id.btn_start_play)
            assertEquals(1, level())
            answer(true)
        }
    }
}
