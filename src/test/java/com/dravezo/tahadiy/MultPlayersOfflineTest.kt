/*
 * Plays the offline multi-player quiz: building the player list on the offline tab, then rounds in
 * which every player answers the same question in turn, checking points, elimination and a replay.
 * The key maps each level-1 question text to its a4 field, taken as the right answer. turn()
 * starts a player's turn from the top dialog, reads whose turn it is, then swaps, deletes two
 * answers or clicks a right or wrong enabled button. The dialog helpers always act on the last
 * added dialog, on the game screen unless main is passed in.
 */
package com.dravezo.tahadiy

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.tahadiy.Activity.QuestionMultPlayersOffline
import com.dravezo.tahadiy.DialogsFragment.*
import com.dravezo.tahadiy.Encapsulation.PlayerOffline
import com.dravezo.tahadiy.MyClasses.OperatorWithQuestions
import com.dravezo.tahadiy.TestSupport.idle
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MultPlayersOfflineTest {
    /**
     * associate keeps the last a4 when two questions share the same text.
     */
    private val right = OperatorWithQuestions.getInstance(TestSupport.context).getQuestions(1).associate { it.q to it.a4 }
    private lateinit var g: QuestionMultPlayersOffline

    @Before
    fun setUp() = TestSupport.reset()

    private fun top(a: AppCompatActivity = g) = TestSupport.dialogs(a).last { it.isAdded }.requireView()
    private fun tap(id: Int, a: AppCompatActivity = g) { top(a).findViewById<View>(id).performClick(); idle() }
    /**
     * Joins every TextView text in the top dialog with newlines, so multi-line score tables can be
     * matched with contains().
     */
    private fun said() = TestSupport.views(top()).filterIsInstance<TextView>().joinToString("\n") { it.text }
    private fun dialog() = TestSupport.dialogs(g).last { it.isAdded }
    private fun q() = g.findViewById<TextView>(R.id.text_show_question_tow_player).text.toString()
    private fun buttons() = TestSupport.views(g.findViewById(R.id.layout_button_answer_two_player)).filterIsInstance<Button>()

    /** "+" right, "-" wrong, "s" swap, "d-" delete two then wrong. */
    private fun turn(move: String): String {
        // Each turn begins on the dialog that announces the next player.
        tap(R.id.button_start_dialog_challenges)
        val name = g.findViewById<TextView>(R.id.text_name_player).text.toString()
        // A swap only changes the question and answers nothing in this turn.
        if (move == "s") g.findViewById<View>(R.id.image_swap_answer_two_player).performClick()
        else {
            if (move == "d-") {
                g.findViewById<View>(R.id.image_delete_two_answer_two_player).performClick()
                assertEquals(2, buttons().count { it.isEnabled })
            }
            // Picks the first enabled button whose match with the right answer equals the wanted
            // outcome: the right button for "+", the first enabled wrong one otherwise. After a
            // delete-two only one wrong button is still enabled.
            buttons().first { (it.text == right[q()]) == (move == "+") && it.isEnabled }.performClick()
        }
        idle()
        // The name is read before the move, so it is the player who just played.
        return name
    }

    @Test
    fun threePlayersAddedOnTheOfflineTabPlayToTheEndAndAgain() {
        val main = TestSupport.startMain()
        main.findViewById<View>(R.id.item_play_offline).performClick(); idle()
        main.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.view.performClick()
        // Polls up to 50 times at 20 ms each for the add-player card after the tab switch.
        repeat(50) { if (!main.findViewById<View>(R.id.card_add_player).isShown) { Thread.sleep(20); idle() } }
        val hint = { TestSupport.views(main.window.decorView).any { it.isShown && (it as? TextView)?.text == main.getString(R.string.help_add_player) } }
        assertTrue(hint())
        main.findViewById<View>(R.id.start_play_offline).performClick(); idle()
        assertTrue(TestSupport.byText(top(main), main.getString(R.string.count_size_plyaer)).isShown)
        tap(R.id.btn_exit_dialog, main)
        for (name in listOf("علي", "سارة")) {
            main.findViewById<View>(R.id.lay_add_player_offline).performClick(); idle()
            val add = TestSupport.dialog<DialogAddPlayer>(main)
            tap(R.id.button_add_player, main)
            assertTrue(add.isAdded)
            add.requireView().findViewById<EditText>(R.id.edit_name_add_player).setText(name)
            if (name == "علي") {
                tap(R.id.image_user_add_player, main)
                val rec = top(main).findViewById<RecyclerView>(R.id.rec_show_image_user)
                // The dialog's list is measured and laid out by hand so that a view holder exists
                // at position 5.
                rec.measure(0, 0); rec.layout(0, 0, 700, 1200)
                rec.findViewHolderForAdapterPosition(5)!!.itemView.performClick(); idle()
            }
            tap(R.id.button_add_player, main)
        }
        assertFalse(hint())
        val list = main.findViewById<RecyclerView>(R.id.rec_challenge_player)
        assertEquals(listOf("", "علي", "سارة"), (0..2).map { list.getChildAt(it).findViewById<TextView>(R.id.text_name_player).text.toString() })
        main.findViewById<View>(R.id.start_play_offline).performClick(); idle()
        g = TestSupport.follow(main, QuestionMultPlayersOffline::class.java)
        // The chosen image index travels in the serialized player list handed to the game screen.
        assertEquals(5, (g.intent.getSerializableExtra("extra_challenges_or_friend") as ArrayList<PlayerOffline>)[1].imageUser)
        tap(R.id.button_start_play_more_player)
        for (round in 1..3) {
            val asked = mutableSetOf<String>()
            for (move in listOf("+", "-", "-")) {
                assertTrue(said().contains("${g.getString(R.string.question)} $round"))
                turn(move); asked += q()
            }
            // Every player in a round gets the same question.
            assertEquals(1, asked.size)
            if (round < 3) { assertTrue(dialog() is DialogBetweenQuestion); tap(R.id.button_next_between_question) }
        }
        // The first row, with its empty name, has 3 + 3 + 3 = 9 points; the others have none.
        assertTrue(dialog() is DialogEndChallengeOffline && said().contains("1. : 9 نقطة\n2. علي: 0 نقطة\n3. سارة: 0 نقطة"))
        tap(R.id.button_play_again_end_challenge_offline)
        assertTrue(dialog() is DialogStartPlayMorePlayerOffline && said().contains("سارة\nعلي\n"))
        tap(R.id.button_start_play_more_player)
        assertEquals("سارة", turn("+"))
        for (id in listOf(R.id.button_cancel_dialog_exit_challenge, R.id.button_exit_dialog_exit_challenge)) {
            assertFalse(g.isFinishing)
            g.onBackPressed(); idle(); tap(id)
        }
        assertTrue(g.isFinishing)
    }

    @Test
    fun playersNineOrMorePointsBehindTheLeaderAreOut() {
        val players = arrayListOf("A", "B", "C").mapTo(ArrayList()) { PlayerOffline(1, it, 0, 0, ArrayList(), 0) }
        val i = Intent(TestSupport.context, QuestionMultPlayersOffline::class.java).putExtra("extra_challenges_or_friend", players)
        g = Robolectric.buildActivity(QuestionMultPlayersOffline::class.java, i).setup().get(); idle()
        tap(R.id.button_start_play_more_player)
        for ((r, moves) in listOf(listOf("+", "s", "-"), listOf("+", "+", "d-"), listOf("+", "-", "-")).withIndex()) {
            for (m in moves) {
                val name = turn(m)
                if (r == 1 && name == "B") assertEquals(View.INVISIBLE, g.findViewById<View>(R.id.image_swap_answer_two_player).visibility)
            }
            if (r < 2) { assertTrue(dialog() is DialogBetweenQuestion); tap(R.id.button_next_between_question) }
        }
        assertTrue(dialog() is DialogLoserPlayers && said().contains("C: 0 نقطة") && !said().contains("B:"))
        tap(R.id.button_next_loser_players)
        assertTrue(dialog() is DialogBetweenQuestion && said().contains("A: 9 نقطة\nB: 6 نقطة\n"))
        assertTrue(said().contains("B: ${g.getString(R.string.skip)}") && !said().contains("C:"))
        tap(R.id.button_next_between_question)
        assertTrue(said().contains("${g.getString(R.string.question)} 4\n") && said().contains("\nA\n"))
    }
}
