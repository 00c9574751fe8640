/*
 * Shows the offline one-player start screen and keeps the chosen play time in the "challenge_app"
 * preferences. The time is stored as the tag of the checked radio button. On return the same
 * button is checked again, and each change is written back. The start button belongs to the host
 * activity's layout. onViewCreated looks it up before onResume attaches the click listener. The
 * start button, the select-time card and the multiplayer icon share one onClick, which dispatches
 * by view id.
 */
package com.dravezo.tahadiy.ViewPagerFragmentOffline

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.dravezo.anasmugally.MyAds
import com.dravezo.tahadiy.Activity.QuestionOnePlayerOffline
import com.dravezo.tahadiy.Adapter.ChallengePlayerAdapter
import com.dravezo.tahadiy.DialogsFragment.DialogShowMessage
import com.dravezo.tahadiy.R

class ChallengeOnePlayerFragment : Fragment(), View.OnClickListener {

    private var startPlayOffline: View? = null
    private var challengePlayerAdapter: ChallengePlayerAdapter? = null


    /**
     * Preference key whose value is a radio button tag; getTime falls back to "2" when it is
     * absent.
     */
    private val KEY_TIME_PLAY_OFFLINE = "time_play_offline"
    private val knowTime = "يمكنك تحديد الوقت للعب" +
            "\nكلما قل الوقت كلما كانت النقاط المكتسبه اكثر" +
            "\nحظا موفقا"
    private val NEED_SHOW_HELP_START_PLAY = "need_show_help_start_play"
    private var nameUser = ""
    private var imageUser = 0

    private var viewOverlay: View? = null
    private var viewHelp: View? = null

    /**
     * context!! throws unless the fragment is attached; LevelFragment opens the same
     * "challenge_app" file.
     */
    private fun getSharedPreferences(): SharedPreferences {
        return context!!.getSharedPreferences(
            "challenge_app",
            Context.MODE_PRIVATE
        )
    }

    private fun getSharedPreferencesEditor(): SharedPreferences.Editor {
        return getSharedPreferences().edit()
    }

    /**
     * Callers parse the result with toInt, so every radio button tag must be numeric text.
     */
    private fun getTime(): String? {
        return (getSharedPreferences().getString(KEY_TIME_PLAY_OFFLINE, "2"))

    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_challenge_one_player, container, false)
    }

    /**
     * Adds a native ad each time the fragment starts; view!! holds only while the fragment's view
     * exists.
     */
    override fun onStart() {
        super.onStart()

        val ads = MyAds.getAds(context as AppCompatActivity)
        ads.addNativeAdToView(view!!.findViewById<CardView>(R.id.ad_view_container))


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Taken from the activity, not from the fragment's view, so a layout without this id
        // leaves it null and onResume throws.
        startPlayOffline = activity!!.findViewById(R.id.start_play_offline)
        val rdGroup = view.findViewById<RadioGroup>(R.id.group_rd)
        // Checks the button whose tag equals the stored string; a stored value with no matching
        // tag makes findViewWithTag return null and this line throw.
        rdGroup.findViewWithTag<RadioButton>(getTime()).isChecked = true
        // The listener is set after the restore above, so restoring the checked button does not
        // write the value back.
        rdGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                getSharedPreferencesEditor().putString(
                    KEY_TIME_PLAY_OFFLINE,
                    group.findViewById<View>(checkedId).tag.toString()
                ).apply()
            }
        })
        // "userImage" is kept as a string, so a non-numeric value throws NumberFormatException in
        // toInt.
        getNameAndImageUser()

        view.findViewById<CardView>(R.id.card_select_time).setOnClickListener(this)


        challengePlayerAdapter = ChallengePlayerAdapter(context!!, fragmentManager!!)


    }


    override fun onResume() {
        super.onResume()

        // Depends on onViewCreated having already filled startPlayOffline.
        startPlayOffline!!.setOnClickListener(this)
    }


    /**
     * Stores false under the given key.
     */
    private fun applySharedPreference(key: String) {

        getSharedPreferencesEditor().putBoolean(key, false).apply()
    }

    /**
     * Adds the help view to the RelativeLayout "parent" above the name-and-image scroll view,
     * stretched from start edge to end edge, and returns it.
     */
    private fun inflateViewHelp(): View? {
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.view_help_user_to_uses_my_app, null)

        val parent = this.view!!.findViewById<RelativeLayout>(R.id.parent)
        val params =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
        params.addRule(RelativeLayout.ABOVE, R.id.nested_scroll_view_select_name_and_image)
        params.addRule(RelativeLayout.ALIGN_PARENT_START)
        params.addRule(RelativeLayout.ALIGN_PARENT_END)
        parent.addView(view, params)
        return view
    }

    private fun getNameAndImageUser() {

        nameUser = getSharedPreferences().getString("name", "")!!
        imageUser =
            getSharedPreferences().getString("userImage", "0")!!.toInt()

    }


    override fun onClick(v: View?) {

        when (v?.id) {

            R.id.start_play_offline -> {

                val intent = Intent(context, QuestionOnePlayerOffline::class.java)
                // The stored tag becomes an Int extra; with nothing saved, extra_time is 2.
                startActivity(intent.putExtra("extra_time", getTime()!!.toInt()))
            }

            R.id.card_select_time -> {

                val dialog = DialogShowMessage.showMessage(knowTime)
                dialog.show(fragmentManager!!, null)

            }
            R.id.icon_multiplayer -> {

                // When viewHelp's tag is "0" it becomes "1"; any other tag detaches this listener,
                // so later clicks on the icon do nothing.
                if (viewHelp!!.tag == "0") {
                    viewHelp!!.tag = "1"
                } else {
                    v.setOnClickListener(null)
                }


            }
        }
    }

    private fun startMyActivity() {
    }


    companion object {

        fun getInstance(): ChallengeOnePlayerFragment {

            return ChallengeOnePlayerFragment()
        }

    }


}
