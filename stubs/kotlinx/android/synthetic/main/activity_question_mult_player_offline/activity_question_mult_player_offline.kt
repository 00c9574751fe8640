// Stands in for the Kotlin Android Extensions plugin (gone in Kotlin 2): the view properties it generated for this layout.
package kotlinx.android.synthetic.main.activity_question_mult_player_offline

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dravezo.tahadiy.R

/**
 * Each property calls findViewById again on every read in this stub, whereas the plugin's
 * generated accessors keep a per-activity cache of found views.
 */
val Activity.ad_view_container: FrameLayout get() = findViewById(R.id.ad_view_container)
val Activity.image_delete_two_answer_two_player: TextView get() = findViewById(R.id.image_delete_two_answer_two_player)
val Activity.image_swap_answer_two_player: TextView get() = findViewById(R.id.image_swap_answer_two_player)
val Activity.image_player: ImageView get() = findViewById(R.id.image_player)
val Activity.text_name_player: TextView get() = findViewById(R.id.text_name_player)
val Activity.text_degree_player: TextView get() = findViewById(R.id.text_degree_player)
val Activity.layout_button_answer_two_player: LinearLayout get() = findViewById(R.id.layout_button_answer_two_player)
val Activity.text_show_question_tow_player: TextView get() = findViewById(R.id.text_show_question_tow_player)
