/*
 * Sets up an offline multiplayer game. Players are kept in a ChallengePlayerAdapter list. The
 * stored user (name and image from the "challenge_app" preferences) is added as the first player,
 * and the add-player dialog appends more. The start and add-player views are looked up in the host
 * activity rather than this fragment's layout, and both share one click handler. That handler
 * starts QuestionMultPlayersOffline with the player list once there are at least two players. A
 * hint overlay is shown at the bottom until the add-player view has been tapped once, and tapping
 * it stores a false flag so the hint stays off afterwards.
 */
package com.dravezo.tahadiy.ViewPagerFragmentOffline

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.tahadiy.Activity.QuestionMultPlayersOffline
import com.dravezo.tahadiy.Adapter.ChallengePlayerAdapter
import com.dravezo.tahadiy.DialogsFragment.DialogAddPlayer
import com.dravezo.tahadiy.DialogsFragment.DialogShowMessage
import com.dravezo.tahadiy.Encapsulation.PlayerOffline
import com.dravezo.tahadiy.MyInterface.OnButtonDialogClickResultValues
import com.dravezo.tahadiy.R
import java.io.Serializable
import kotlin.random.Random

class ChallengeMustPlayerFragment : Fragment(),View.OnClickListener {
    private var startPlayOffline:View?=null
    private var layAddPlayerOffline:View?=null
    private val KEY_TIME_PLAY_OFFLINE="time_play_offline"
    private val NEED_SHOW_HELP_ADD_PLAYER="need_show_help_add_player"
    private val NEED_SHOW_HELP_START_PLAY="need_show_help_start_play"
    private var nameUser=""
    private var imageUser=0
    private val knowTime="يمكنك تحديد الوقت للعب\n" +
            "كلما قل الوقت كلما كانت النقاط المكتسبه اكثر\n" +
            "حظا موفقا"
    private var viewHelp:View?=null
    private var challengePlayerAdapter: ChallengePlayerAdapter?=null
    companion object{
        fun getInstance():ChallengeMustPlayerFragment{
            return ChallengeMustPlayerFragment()
        }
    }
    /**
     * Every key in this class lives in the one "challenge_app" preferences file. context!! throws
     * if the fragment is not attached.
     */
    private fun getSharedPreferences():SharedPreferences=context!!.getSharedPreferences("challenge_app",Context.MODE_PRIVATE)
    private fun getSharedPreferencesEditor()=getSharedPreferences().edit()


    /**
     * Returns the stored play time as a string, or "2" when none has been saved.
     */
    private fun getTime():String? = getSharedPreferences().getString(
        KEY_TIME_PLAY_OFFLINE, "2")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_challenge_must_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These views belong to the host activity's layout, so the !! below throws if that
        // activity does not contain them.
        startPlayOffline=activity!!.findViewById(R.id.start_play_offline)
        layAddPlayerOffline=activity!!.findViewById(R.id.lay_add_player_offline)
        layAddPlayerOffline!!.setOnClickListener(this)
        // The order matters here. The name and image must be loaded, and the adapter created,
        // before addToRecyclerChallenge runs, because that call seeds the list with the user and
        // dereferences the adapter with !!.
        getNameAndImageUser()
        testShowHelpOne()
        challengePlayerAdapter= ChallengePlayerAdapter(context!!,fragmentManager!!)
        addToRecyclerChallenge(imageUser,nameUser)
        view.findViewById<RecyclerView>(R.id.rec_challenge_player).adapter=challengePlayerAdapter


    }


    override fun onResume() {
        super.onResume()
        // The start listener is attached in onResume, and setting it again on each resume just
        // replaces the same handler.
        startPlayOffline!!.setOnClickListener(this)

    }




    private fun applySharedPreference(key:String){
        // Writes false, so the later getBoolean(key, true) check fails and the matching hint stops
        // showing. apply() saves in the background.
        getSharedPreferencesEditor().putBoolean(key,false).apply()
    }



    // Shows the add-player hint until the user has tapped "add player" once
    private fun testShowHelpOne():Boolean{
        val sharedPreferences=getSharedPreferences()
        // The default of true means the hint appears on first run, before the flag has ever been
        // written.
        if(sharedPreferences.getBoolean(NEED_SHOW_HELP_ADD_PLAYER,true)){
            viewHelp=inflateViewHelp()
            viewHelp!!.visibility=View.VISIBLE
            setHelp()
            return true
        }
        return false
    }
    private fun setHelp(){
        val help=getString(R.string.help_add_player)
        viewHelp!!.findViewById<TextView>(R.id.text_help).text=help
        val imageHelp=viewHelp!!.findViewById<ImageView>(R.id.image_help)
        // The cast assumes the image's parent is a LinearLayout and throws ClassCastException
        // otherwise. Gravity START moves the image to the start edge inside that parent.
        val layoutParamHelp=imageHelp.layoutParams as LinearLayout.LayoutParams
        layoutParamHelp.gravity=Gravity.START
        imageHelp.layoutParams=layoutParamHelp
    }
    private fun inflateViewHelp(): View {
        val inflater=layoutInflater
        // The view is inflated with a null root, so its XML root layout params are dropped and the
        // RelativeLayout params built below are used instead.
        val viewHelp=inflater.inflate(R.layout.view_help_user_to_uses_my_app,null)
        val relativeLayout=view!!.findViewById<RelativeLayout>(R.id.parent)
        val relativeLayoutParams=RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Together these three rules pin the hint to the bottom of the parent RelativeLayout and
        // stretch it across the full width.
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        relativeLayout.addView(viewHelp,relativeLayoutParams)
        return viewHelp
    }
    private fun getNameAndImageUser(){
        val prefUser=getSharedPreferences()
        nameUser=prefUser.getString("name","")!!
        // The image id is stored as a string, defaulting to "0". A value that is not numeric
        // throws here.
        imageUser=prefUser.getString("userImage","0")!!.toInt()
    }

    private fun showDialogAddChallenge(){

        val player=DialogAddPlayer.getDialog(object :OnButtonDialogClickResultValues{
            override fun onClick(nameUser: String, imageUser: Int) {
                // The name and image chosen in the dialog become a new player at the end of the
                // list.
                addToRecyclerChallenge(imageUser,nameUser)
            }



        })
        player.show(activity!!.supportFragmentManager,null)


    }
    /**
     * The defaults are a random image from 1 to 72 (nextInt's upper bound is exclusive) and an
     * empty name.
     */
    private fun addToRecyclerChallenge(image:Int= Random.nextInt(1,73),name:String=""){
        challengePlayerAdapter!!.arrayPlayer.add(PlayerOffline(image,name,0,0,ArrayList(),0))
        // The new index is the last one. For example, if the list grows to 3 players, item 2 is
        // reported as inserted and the list scrolls to it.
        challengePlayerAdapter!!.notifyItemInserted(challengePlayerAdapter!!.arrayPlayer.size-1)
        view!!.findViewById<RecyclerView>(R.id.rec_challenge_player) .scrollToPosition(challengePlayerAdapter!!.arrayPlayer.size-1)
    }


    override fun onClick(v: View?) {
        when(v?.id){
            R.id.start_play_offline-> {
                applySharedPreference(NEED_SHOW_HELP_START_PLAY)
                // At least two players are needed: the seeded user plus one or more added through
                // the dialog.
                if (challengePlayerAdapter!!.arrayPlayer.size > 1) {
                    startActivity(
                        Intent(
                            context,
                            QuestionMultPlayersOffline::class.java
                        ).putExtra(
                            "extra_challenges_or_friend",
                            challengePlayerAdapter!!.arrayPlayer as Serializable
                        )
                    )

                } else {
                    val message = getString(R.string.count_size_plyaer)

                    DialogShowMessage.showMessage(message)
                        .show(activity!!.supportFragmentManager, null)
                }
            }
            R.id.lay_add_player_offline->{
                applySharedPreference(NEED_SHOW_HELP_ADD_PLAYER)
                showDialogAddChallenge()
            }
            R.id.know_time->{
                DialogShowMessage.showMessage(knowTime)
                    .show(activity!!.supportFragmentManager,null)
            }
        }
        // Any click handled here hides the hint, including the start and know-time clicks.
        viewHelp?.visibility=View.GONE

    }


}
