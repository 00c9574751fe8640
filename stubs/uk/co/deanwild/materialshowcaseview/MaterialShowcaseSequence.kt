// Stand-in for uk.co.deanwild:materialshowcaseview (MaterialShowcaseSequence): shows its items one
// after another as a dark full-screen overlay with the text and a dismiss button, and remembers
// per id (from start on) that the sequence has fired.
package uk.co.deanwild.materialshowcaseview

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

class MaterialShowcaseSequence(private val activity: Activity, private val sequenceID: String) {

    fun interface OnSequenceItemDismissedListener {
        fun onDismiss(itemView: View, position: Int)
    }

    private class SequenceItem(val target: View, val content: String, val dismissText: String)

    private val items = ArrayList<SequenceItem>()
    private var config = ShowcaseConfig()
    private var onItemDismissedListener: OnSequenceItemDismissedListener? = null
    private val handler = Handler(Looper.getMainLooper())
    private val prefs
        get() = activity.getSharedPreferences("material_showcaseview_prefs", Context.MODE_PRIVATE)

    fun hasFired(): Boolean = prefs.getBoolean("fired_$sequenceID", false)

    fun setConfig(config: ShowcaseConfig) {
        this.config = config
    }

    fun addSequenceItem(targetView: View, content: String, dismissText: String): MaterialShowcaseSequence {
        items.add(SequenceItem(targetView, content, dismissText))
        return this
    }

    fun setOnItemDismissedListener(listener: OnSequenceItemDismissedListener) {
        onItemDismissedListener = listener
    }

    fun start() {
        if (hasFired()) return
        prefs.edit().putBoolean("fired_$sequenceID", true).apply()
        showItem(0)
    }

    private fun showItem(position: Int) {
        if (position >= items.size) return
        handler.postDelayed({ if (!activity.isFinishing) addOverlay(position) }, config.delay)
    }

    /**
     * This stub never reads item.target or config.shape: it only centres the text and button on a
     * uniform dark layer, whereas the library cuts a highlight of the configured shape around the
     * target view and places the text beside it.
     */
    private fun addOverlay(position: Int) {
        val item = items[position]
        val decor = activity.window.decorView as ViewGroup
        val overlay = FrameLayout(activity).apply {
            setBackgroundColor(Color.parseColor("#CC000000"))
            isClickable = true
        }
        val box = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(48, 48, 48, 48)
        }
        box.addView(TextView(activity).apply {
            text = item.content
            setTextColor(Color.WHITE)
            textSize = 18f
            gravity = Gravity.CENTER
        })
        box.addView(Button(activity).apply {
            text = item.dismissText
            setOnClickListener {
                decor.removeView(overlay)
                onItemDismissedListener?.onDismiss(overlay, position)
                showItem(position + 1)
            }
        }, LinearLayout.LayoutParams(-2, -2))
        overlay.addView(box, FrameLayout.LayoutParams(-1, -2, Gravity.CENTER))
        decor.addView(overlay, ViewGroup.LayoutParams(-1, -1))
    }
}
