// Stands in for the Kotlin Android Extensions plugin (gone in Kotlin 2): the view properties it generated for this layout.
package kotlinx.android.synthetic.main.activity_show_level_question

import android.app.Activity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.dravezo.tahadiy.R

/**
 * Each property calls findViewById again on every read in this stub, whereas the plugin's
 * generated accessors keep a per-activity cache of views they have already found.
 */
val Activity.ad_view_container: FrameLayout get() = findViewById(R.id.ad_view_container)
val Activity.text_add_char: TextView get() = findViewById(R.id.text_add_char)
val Activity.linear_group_all: LinearLayout get() = findViewById(R.id.linear_group_all)
val Activity.btn_remove_char: Button get() = findViewById(R.id.btn_remove_char)
val Activity.btn_ok_input: Button get() = findViewById(R.id.btn_ok_input)
val Activity.btn_help: Button get() = findViewById(R.id.btn_help)
val Activity.lay_degree: LinearLayout get() = findViewById(R.id.lay_degree)
val Activity.btn_show_degree: TextView get() = findViewById(R.id.btn_show_degree)
val Activity.show_degree: TextView get() = findViewById(R.id.show_degree)
val Activity.layout_level: LinearLayout get() = findViewById(R.id.layout_level)
val Activity.layout: LinearLayout get() = findViewById(R.id.layout)
val Activity.text_help_plus_degree: TextView get() = findViewById(R.id.text_help_plus_degree)
val Activity.group_text_question: LinearLayout get() = findViewById(R.id.group_text_question)
