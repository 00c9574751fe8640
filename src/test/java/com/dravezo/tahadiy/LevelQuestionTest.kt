/*
 * Drives the letter-grid level screen under Robolectric, either launched directly with an intent
 * holding three question/answer pairs or reached from the main screen's offline tab, and checks
 * the shown letters, typed input, degree label, question texts and stored preferences. All helpers
 * read from the current `s`, so each test must set it through open() or TestSupport.follow before
 * using them. Typing a word clicks, for each character, the first shown button carrying it and
 * idles the looper after each click. Progress is read back through the "sum", "degree" and
 * "<level>_level_<question>_question" preference keys.
 */
package com.dravezo.tahadiy

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.anasmugally.MyAds
import com.dravezo.tahadiy.Activity.MainActivity
import com.dravezo.tahadiy.Activity.ShowLevelQuestion
import com.dravezo.tahadiy.DialogsFragment.DialogPlusDegree
import com.dravezo.tahadiy.Encapsulation.LevelQuestion
import com.dravezo.tahadiy.MyClasses.OperatorWithQuestions
import com.dravezo.tahadiy.TestSupport.idle
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LevelQuestionTest {
    /**
     * A flat list in which the tests treat each even index as a question text and the next odd
     * index as its answer, six entries (three pairs) per level; that is why the level list is
     * expected to hold level.size / 6 rows.
     */
    private val level = OperatorWithQuestions.getInstance(TestSupport.context).levelQuestions
    private lateinit var s: ShowLevelQuestion

    @Before
    fun setUp() = TestSupport.reset()

    /**
     * Buttons under linear_group_all that are shown and carry text, i.e. the letters still on
     * offer. A typed letter drops out of this list and a removed one comes back: 16 letters, type
     * four, remove one, gives 16 - 4 + 1 = 13.
     */
    private fun shown() = TestSupport.views(s.findViewById(R.id.linear_group_all)).filter { it is Button && it.isShown && it.text.isNotEmpty() }.map { it as Button }
    /**
     * Sorted so that comparisons ignore where each button sits in the grid.
     */
    private fun grid() = shown().map { it.text.toString() }.sorted()
    /**
     * Same form as grid(), so grid() == letters(a + b) means the grid holds exactly the letters of
     * those answers, repeats included.
     */
    private fun letters(w: String) = w.map { it.toString() }.sorted()
    /**
     * Each character clicks a different button because a clicked button stops being shown; if no
     * shown button carries a character, first() throws and the test fails there.
     */
    private fun type(word: String) = word.forEach { c -> shown().first { it.text == c.toString() }.performClick(); idle() }
    private fun tap(id: Int) = s.findViewById<View>(id).performClick().also { idle() }
    private fun input() = s.findViewById<TextView>(R.id.text_add_char).text.toString()
    private fun degree() = s.findViewById<TextView>(R.id.btn_show_degree).text.toString()
    /**
     * Texts of every TextView under group_text_question in view order; questions and their labels
     * alternate, so the third question sits at index 4, and once a question is solved the asserts
     * expect index 4 to hold a question with its "..." replaced by an answer.
     */
    private fun questions() = TestSupport.views(s.findViewById(R.id.group_text_question)).filterIsInstance<TextView>().map { it.text.toString() }
    /**
     * Polls up to 400 times at 20 ms each until at least count letters are shown, then waits a
     * fixed extra time. It never fails by itself; if the count is not reached, the later
     * assertions fail instead.
     */
    private fun ready(count: Int) {
        repeat(400) { if (shown().size < count) { Thread.sleep(20); idle() } }
        Thread.sleep(300); TestSupport.idleFor(2000)
    }
    private fun open(): ShowLevelQuestion {
        // Pairs indexes 0..5 into three LevelQuestion objects, which is the whole of level 0, and
        // passes them with position 0.
        val list = ArrayList((0..2).map { LevelQuestion(level[2 * it], level[2 * it + 1]) })
        val i = Intent(TestSupport.context, ShowLevelQuestion::class.java).putExtra("position", 0).putExtra("array_question", list)
        // `s` is assigned before idling so that helpers called right after open() see this
        // activity.
        return Robolectric.buildActivity(ShowLevelQuestion::class.java, i).setup().get().also { s = it; idle() }
    }
    private fun levels(main: MainActivity): RecyclerView {
        main.findViewById<View>(R.id.item_play_offline).performClick(); idle()
        // Tab index 2 of the offline page holds the level list.
        main.findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.view.performClick(); idle()
        return main.findViewById(R.id.recycler_view_level)
    }
    /**
     * Throws through !! when the row at that position has no laid-out view holder.
     */
    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView
    private fun RecyclerView.locked(i: Int) = row(i).findViewById<View>(R.id.text_level_lock).isShown

    /**
     * Walks level 0 from the level list. A wrong try keeps the degree at 15, solving a question
     * adds 5 (20), help costs 10 (10), and finishing the last question stores sum 1 and degree 10
     * + 5 = 15, after which the second row unlocks and one interstitial call is counted.
     */
    @Test
    fun firstLevelSolvedWithAWrongTryARemovedLetterAndHelpOpensTheSecond() {
        val main = TestSupport.startMain()
        val list = levels(main)
        assertEquals(level.size / 6, list.adapter!!.itemCount)
        // With no stored progress only the first row is open.
        assertEquals(listOf(false, true), listOf(list.locked(0), list.locked(1)))
        list.row(1).performClick(); idle()
        // A click on a locked row starts nothing.
        assertNull(shadowOf(main).peekNextStartedActivity())
        list.row(0).performClick(); idle()
        // The level is started for a result; this request is kept so the result can be handed back
        // to main by hand later on.
        val asked = shadowOf(main).peekNextStartedActivityForResult().intent
        // Baseline taken before play, so the final check counts only calls made during this run.
        val ads = MyAds.interstitialCalls["javaClass"] ?: 0
        s = TestSupport.follow(main, ShowLevelQuestion::class.java)
        ready(16)
        assertEquals(listOf(level[0], "أحـ7ـرف", level[2], "أحـ5ـرف", level[4], "أحـ4ـرف"), questions())
        // Sixteen letters in all, matching ready(16).
        assertEquals(letters(level[1] + level[3] + level[5]), grid())
        type("الفي"); tap(R.id.btn_ok_input)
        // A wrong confirm leaves the typed letters in the input and the degree unchanged.
        assertEquals("الفي" to "15", input() to degree())
        // Removing takes back the last typed letter only.
        tap(R.id.btn_remove_char)
        assertEquals("الف" to 13, input() to shown().size)
        // The remaining letters complete the word begun before, so the confirm clears the input
        // and adds 5.
        type("يل"); tap(R.id.btn_ok_input)
        assertEquals("" to "20", input() to degree())
        assertEquals(level[2].replace("...", "الفيل"), questions()[4])
        // Help solved the first question here, leaving only the third answer's letters.
        tap(R.id.btn_help)
        assertEquals("10", degree())
        assertEquals(letters(level[5]), grid())
        type(level[5]); tap(R.id.btn_ok_input)
        // commit-free reads of the stored totals: one level completed and 10 + 5 = 15 points kept.
        assertEquals(1, TestSupport.preferences.getInt("sum", 0))
        assertEquals(15f, TestSupport.preferences.getFloat("degree", 0f))
        // Finishing is checked only after this wait.
        TestSupport.idleFor(1000)
        assertTrue(s.isFinishing)
        // Robolectric does not deliver results by itself; feeding the level's result code back
        // lets main refresh its list.
        shadowOf(main).receiveResult(asked, shadowOf(s).resultCode, null); idle()
        assertEquals(Activity.RESULT_OK, shadowOf(s).resultCode)
        assertEquals(listOf(false, false, true), listOf(list.locked(0), list.locked(1), list.locked(2)))
        assertEquals(ads + 1, MyAds.interstitialCalls["javaClass"])
    }

    /**
     * Question 0 is pre-marked solved, so only the other two answers' letters (nine) appear.
     * Confirming all but the last letter scores nothing and keeps the input, so typing the last
     * letter alone completes the word for +5.
     */
    @Test
    fun onlyAWholeAnswerOfAnUnansweredQuestionCountsAndProgressIsKept() {
        // false under this key marks question 0 of level 0 as solved.
        TestSupport.preferences.edit().putBoolean("0_level_0_question", false).commit()
        open(); ready(9)
        assertEquals(letters(level[3] + level[5]), grid())
        assertEquals(level[0].replace("...", level[1]), questions()[4])
        type(level[5].dropLast(1)); tap(R.id.btn_ok_input)
        assertEquals("15", degree())
        type(level[5].takeLast(1)); tap(R.id.btn_ok_input)
        assertEquals("" to "20", input() to degree())
        // Defaults are the opposite of the expected values, so a missing key fails the assertion
        // rather than passing by accident.
        assertFalse(TestSupport.preferences.getBoolean("0_level_2_question", true))
        assertTrue(TestSupport.preferences.getBoolean("0_level_1_question", true))
    }

    /**
     * Help with 15 points clears the partial input, solves question 0 and leaves 15 - 10 = 5. A
     * second help with only 5 opens the add-degree dialog and changes nothing: still 5 points and
     * nine letters.
     */
    @Test
    fun helpCostsTwiceTheRewardAndNeedsThatBalance() {
        open(); ready(16)
        type("ال")
        tap(R.id.btn_help)
        assertEquals("" to "5", input() to degree())
        assertEquals(level[0].replace("...", level[1]), questions()[4])
        assertFalse(TestSupport.preferences.getBoolean("0_level_0_question", true))
        // The two letters typed before help are back in the grid, since it again holds exactly the
        // other two answers' letters.
        assertEquals(letters(level[3] + level[5]), grid())
        tap(R.id.btn_help)
        val plus = TestSupport.dialog<DialogPlusDegree>(s).requireView()
        // The message quotes the balance 5 and the cost 10.
        assertTrue(plus.findViewById<TextView>(R.id.text_message_plus_degree).text.startsWith("رصيدك 5  يجب امتلاك 10 درجات"))
        assertEquals("5" to 9, degree() to shown().size)
    }

    /**
     * With sum 2 the first three rows are open and the fourth is locked. Level 0 with all three
     * questions solved opens on the degree view, showing the stored 42f as "42", instead of the
     * letter layout.
     */
    @Test
    fun levelsAboveTheStoredSumAreLockedAndAFinishedLevelShowsTheDegree() {
        // commit() writes synchronously, so the values are in place before main starts.
        TestSupport.preferences.edit().putInt("sum", 2).putFloat("degree", 42f)
            .apply { (0..2).forEach { putBoolean("0_level_${it}_question", false) } }.commit()
        val main = TestSupport.startMain()
        val list = levels(main)
        assertEquals(listOf(false, false, false, true), (0..3).map { list.locked(it) })
        list.row(0).performClick(); idle()
        s = TestSupport.follow(main, ShowLevelQuestion::class.java)
        assertTrue(s.findViewById<View>(R.id.show_degree).isShown && !s.findViewById<View>(R.id.layout_level).isShown)
        assertEquals("42", s.findViewById<TextView>(R.id.show_degree).text.toString())
    }
}
