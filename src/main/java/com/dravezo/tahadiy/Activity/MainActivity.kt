/*
 * Hosts the app's main screen, switching among online, offline and profile content in a main frame
 * and showing a secondary panel over it for friend requests and the profile. On creation it stamps
 * the open time, runs a one-time help tour, starts a Firestore listener that drives the request
 * badge, and picks the first tab from the notification type in the launching intent. Most state
 * lives in the "challenge_app" preferences: name, image, degree, exit count and help flags.
 * Sign-in results and rewarded-ad completions arrive through the implemented callbacks and update
 * the same preferences and views.
 */
package com.dravezo.tahadiy.Activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.fragment.app.Fragment

import com.airbnb.lottie.LottieAnimationView
import com.dravezo.anasmugally.MyAds
import com.dravezo.anasmugally.MyInterface.OnCompleteShowRewardedAdListener
import com.dravezo.tahadiy.R
import com.dravezo.tahadiy.DialogsFragment.DialogNoInternet
import com.dravezo.tahadiy.DialogsFragment.DialogPlusDegree
import com.dravezo.tahadiy.DialogsFragment.DialogRateApp
import com.dravezo.tahadiy.DialogsFragment.WaitDialog
import com.dravezo.tahadiy.Encapsulation.User.UserThisApp
import com.dravezo.tahadiy.Fragments.NotificationFragment
import com.dravezo.tahadiy.Fragments.ProfileFragment
import com.dravezo.tahadiy.Fragments.QuestionOfflineFragment
import com.dravezo.tahadiy.Fragments.QuestionOnlineFragment
import com.dravezo.tahadiy.Fragments.SearchUser
import com.dravezo.tahadiy.MyClasses.SignInWithGoogle
import com.dravezo.tahadiy.MyInterface.OnCompleteSignIn
import com.dravezo.tahadiy.MyInterface.OnRequestFriendClickListener
import com.dravezo.tahadiy.MyInterface.OnTimeWaitEndListener
import com.dravezo.tahadiy.Notification.PublishedNotification
import com.dravezo.tahadiy.ViewPagerFragmentsOnline.FindChallengeToPlay.RandomChallenge
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig

class MainActivity : AppCompatActivity()
    , OnCompleteShowRewardedAdListener
    , BottomNavigationView.OnNavigationItemSelectedListener
    , View.OnClickListener, OnRequestFriendClickListener
    , OnCompleteSignIn, OnTimeWaitEndListener {
    // Button label for every step of the help tour.
    private val ok = "حسنا"
    // Together with its twin below, this flag is ANDed with the stored preference in the matching
    // needShowHelp getter, so a getter is true only while its preference is unset or true and its
    // flag is still true.
    private var notShowOffline  = true
    private var notShowOnline  = true
    private val NEED_SHOW_HELP_PLAY_ONLINE = "show_help_play_online"
    private val NEED_SHOW_HELP_PLAY_OFFLIEN = "show_help_play_offline"
    private var imageUser = 0
    private val fireAuth by lazy { FirebaseAuth.getInstance() }
    private val needShowHelpPlayOffline
        get() = sharedPreferences.getBoolean(NEED_SHOW_HELP_PLAY_OFFLIEN, true)
        && notShowOffline
    private val needShowHelpPlayOnline
        get() = sharedPreferences.getBoolean(NEED_SHOW_HELP_PLAY_ONLINE, true)
                && notShowOnline
    private var elevetion = 0f

    private val sharedPreferences by lazy {
        getSharedPreferences("challenge_app", Context.MODE_PRIVATE)
    }
    private val fireStore by lazy { FirebaseFirestore.getInstance() }
    // Read fresh on each access; onBackPressed raises it by one on every back press from the
    // online tab.
    private val countExitApp : Int
        get() = sharedPreferences.getInt(SplashScreen.KEY_REAT_APP , 0)
    var sequence : MaterialShowcaseSequence? = null
    // A getter, so each call uses the current uid; calling inlizLayNotification again after
    // sign-in follows the new user's document.
    private val fireCollectionReferenceRequestFriend
        get() = fireStore.collection("userFriends")
            .document(fireAuth.uid.toString()).collection("canFriends")
    // Each access builds a new Editor, so a put and its apply or commit must be chained on the
    // same expression.
    private val sharedPreferencesEditor
        get() = sharedPreferences.edit()
    private var nameUser = ""
    private lateinit var viewHelp : View
    lateinit var signInWithGoogle : SignInWithGoogle
    lateinit var waitDialog : WaitDialog

    private lateinit var questionOnlineFragment: QuestionOnlineFragment
    private lateinit var questionOfflineFragment: QuestionOfflineFragment
    // Returns a new ProfileFragment on every access.
    private val profileFragment: ProfileFragment get() = ProfileFragment()
    private var viewOverlay : View? = null


    // Sets up the screen in a fixed order: the help tour, the toolbar and badge listener, the name
    // and image from preferences, and the first fragment. The navigation listener is attached
    // last.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyAds.getAds(this)
        try {
            // Firebase throws if persistence is enabled after the database has been used, as on a
            // recreated activity, so the exception is caught and ignored.
            FirebaseDatabase.getInstance().setPersistenceEnabled(true)
        } catch (e: Exception) {
        }
        setContentView(R.layout.activity_main)
        sharedPreferencesEditor
            .putLong(SplashScreen.KEY_LAST_OPEN_APP, System.currentTimeMillis())
            .apply()

        // Show Help
        showHowToUseApp()

        // set tool bar
        setSupportActionBar(findViewById(R.id.tool_bar_act_main))
        // inlize button and notification
        inlizLayNotification()
        // change status bar
        SplashScreen.changeDecor(window)
        setSupportActionBar(findViewById(R.id.tool_bar_act_main))
        // get and set name
        getAndSetName()
        // get and set image
        imageUser = sharedPreferences.getString("userImage", "0")!!.toInt()
        SplashScreen.changeImageChallenge(this, findViewById(R.id.image_user_profile), imageUser)

        checkWhereFormGet()

        // inlize nav
        findViewById<BottomNavigationView>(R.id.bottom_nav)
            .setOnNavigationItemSelectedListener(this)

        // inlize click lay degree
        findViewById<RelativeLayout>(R.id.lay_degree).setOnClickListener(this)

    }

    // Character.toChars handles code points above 0xFFFF; 0x1F600, for example, becomes a two-char
    // surrogate pair.
    private fun convertToEmoji(code: Int): String {
        return String(Character.toChars(code))
    }

    // MaterialShowcaseSequence remembers per id ("1") whether it has fired, so the tour runs once
    // per install. While it runs, sequence is non-null and the bottom menu items are disabled so
    // taps cannot switch tabs mid-tour. The help array must hold at least three messages, one for
    // each of the three targets.
    private fun showHowToUseApp() {
        val helpMessage = resources.getStringArray(R.array.help_play_online_or_offline)
        val config = ShowcaseConfig().apply {
            delay = 500L
        }
        sequence = MaterialShowcaseSequence(this, "1")
        sequence!!.setConfig(config)
        if (sequence!!.hasFired()) {
            sequence = null
            return
        }

        findViewById<BottomNavigationView>(R.id.bottom_nav).menu.children.forEach {
            it.isEnabled = false
        }
        val item_play_online = findViewById<BottomNavigationView>(R.id.bottom_nav).findViewById<View>(R.id.item_play_online)
        sequence!!.addSequenceItem(
            item_play_online, helpMessage[0], ok)
        val item_play_offline = findViewById<BottomNavigationView>(R.id.bottom_nav).findViewById<View>(R.id.item_play_offline)
        sequence!!.addSequenceItem(
            item_play_offline, helpMessage[1], ok)

        sequence!!.addSequenceItem(
            findViewById<RelativeLayout>(R.id.lay_degree), helpMessage[2], ok)
        // Index 2 is the third and last step; only its dismissal ends the tour and re-enables the
        // menu.
        sequence!!.setOnItemDismissedListener { _, i ->
            if (i == 2) {
                sequence = null
                findViewById<BottomNavigationView>(R.id.bottom_nav).menu.children.forEach {
                    it.isEnabled = true
                }
            }
        }
        sequence!!.start()

    }

    // The type is TYPE_CHALLENGE only when there is a connection and a signed-in user; otherwise
    // it is "type_offline", the value checkWhereFormGet treats as a request for the offline tab.
    // Posting with id 0 replaces any earlier notification from this method.
    private fun publishedNotification() {
        val type = if (SplashScreen.checkFoundInternet(this@MainActivity)
            && FirebaseAuth.getInstance().currentUser != null) {
            SplashScreen.TYPE_CHALLENGE
        } else {
            "type_offline"
        }
        val publishedNotification =
            PublishedNotification.getInstance(
                this@MainActivity, RandomChallenge.getInstance(this@MainActivity).user
                , type
            )

        publishedNotification.createNotificationChannel()
        publishedNotification.notificationManager
            .notify(0, publishedNotification.getNotification())
    }

    // Chooses the first tab from the intent's notification type; any other or missing type,
    // including null, opens the online tab.
    private fun checkWhereFormGet() {
        val type_notification = intent.getStringExtra(SplashScreen.TYPE_NOTIFICATION)
        if (type_notification == "type_offline") {
            setFragment(QuestionOfflineFragment.getInstance())
            // The navigation listener is not attached yet when onCreate calls this, so setting the
            // id only highlights the offline item and does not run setSelectedAndFragment.
            findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId =
                R.id.item_play_offline
        } else {
            setFragment(QuestionOnlineFragment.getInstance())
        }
        // A new-friend notification also opens the requests panel, reusing the same click path as
        // tapping the badge.
        if (type_notification == SplashScreen.TYPE_NEW_FRINED) {
            onClick(findViewById(R.id.lay_notification))
        }
    }

    private fun getAndSetName(){
        // Falls back to "UN KNOW" when no name has been stored.
        nameUser = sharedPreferences.getString("name", "UN KNOW")!!
        findViewById<TextView>(R.id.text_show_name_user).text = nameUser
    }
    // The listener of the badge; one added for an earlier user is removed before the next, and
    // the last one in onDestroy.
    private var requestFriendRegistration: ListenerRegistration? = null
    private fun inlizLayNotification() {
        // add snapshot to get all request add you from any user
        requestFriendRegistration?.remove()
        // Fires on every change to the user's canFriends documents, keeping the badge live while
        // the activity exists.
        requestFriendRegistration = fireCollectionReferenceRequestFriend.addSnapshotListener { querySnapshot, e ->
            val userCanFriend = querySnapshot?.documents
            // When e is set the right side is not evaluated, so a failed query with a null
            // snapshot hides the badge rather than reaching the !!.
            if (e != null || userCanFriend!!.size == 0) {
                findViewById<View>(R.id.lay_notification).visibility = View.GONE
                return@addSnapshotListener
            } else {
                findViewById<View>(R.id.lay_notification).setOnClickListener(this)
                findViewById<View>(R.id.lay_notification).visibility = View.VISIBLE
                setCountNotification(querySnapshot!!.documents)
            }

        } // end Listener

    } // end method inlizLayNotification()


    // Counts only documents whose newNotification field is the Boolean true; a missing field or
    // any other value is not counted.
    private fun setCountNotification(userCanFriend: List<DocumentSnapshot>) {
        var count = 0
        userCanFriend.forEach {
            if (it["newNotification"] == true)
                count++
        }

        if (count == 0) {
            findViewById<View>(R.id.lay_notification)
                .findViewById<TextView>(R.id.text_count_new_notification).apply {
                text = ""
                visibility = View.GONE
            }
        } else {
            findViewById<View>(R.id.lay_notification)
                .findViewById<TextView>(R.id.text_count_new_notification).apply {
                setTypeface(Typeface.DEFAULT_BOLD)
                // The shown number is capped at 99: a count of 98 shows "98", while 99 or 120 show
                // "99".
                text = if (count < 99) count.toString() else 99.toString()
                visibility = View.VISIBLE
            }
        }
    }

    override fun onDestroy() {
        requestFriendRegistration?.remove()
        super.onDestroy()
    }

    // The degree is reread on every resume so changes made elsewhere, such as a finished rewarded
    // ad, appear when the user returns. It defaults to 15.0.
    override fun onResume() {
        super.onResume()

        findViewById<TextView>(R.id.text_show_degree).text =
            SplashScreen.cutDegree(sharedPreferences.getFloat("degree", 15.0f))
    }





    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        setSelectedAndFragment(item.itemId)
        // Like back, a tab removes the requests panel instead of only hiding it.
        supportFragmentManager.findFragmentById(R.id.frame_layout_two)?.let { supportFragmentManager.beginTransaction().remove(it).commit() }
        findViewById<TabLayout>(R.id.tab_layout).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.frame_layout_main).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.frame_layout_two).visibility = View.GONE
        // Returning true marks the tapped item as selected.
        return true
    }

    // Removes the help overlay views when one is present, stores that the help for the chosen tab
    // has been seen, and swaps the main fragment. Profile hides the app bar; the two play tabs
    // show it.
    private fun setSelectedAndFragment(itemId: Int) {
        if(viewOverlay!=null) {
            findViewById<RelativeLayout>(R.id.lay_parent).removeView(viewOverlay)
            findViewById<RelativeLayout>(R.id.lay_parent).removeView(viewHelp)
            findViewById<FrameLayout>(R.id.frame_layout_main).visibility = View.VISIBLE
        }
        when (itemId) {
            R.id.item_play_online -> {
                // help user to know start
                sharedPreferencesEditor
                    .putBoolean(NEED_SHOW_HELP_PLAY_ONLINE, false)
                    .commit()
                // help user to know end

                setFragment(QuestionOnlineFragment.getInstance())
                findViewById<AppBarLayout>(R.id.app_bar_act_main).visibility = View.VISIBLE
            }
            R.id.item_play_offline -> {

                sharedPreferencesEditor
                    .putBoolean(NEED_SHOW_HELP_PLAY_OFFLIEN, false)
                    .commit()

                setFragment(QuestionOfflineFragment.getInstance())
                findViewById<AppBarLayout>(R.id.app_bar_act_main).visibility = View.VISIBLE
            }
            R.id.item_me -> {
                setFragment(ProfileFragment())
                findViewById<AppBarLayout>(R.id.app_bar_act_main).visibility = View.GONE
            }
        }
    }



    // Back has three outcomes: close the secondary panel, leave the app (or offer a rating) from
    // the online tab, or return to the online tab from any other tab.
    override fun onBackPressed() {

        if (findViewById<FrameLayout>(R.id.frame_layout_two).visibility == View.VISIBLE) {
            val fragmentSecond = supportFragmentManager.findFragmentById(R.id.frame_layout_two)
            // Removed, not only hidden, so a closed requests panel marks no new request as seen.
            if (fragmentSecond != null) supportFragmentManager.beginTransaction().remove(fragmentSecond).commit()

            findViewById<FrameLayout>(R.id.frame_layout_main).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.frame_layout_two).visibility = View.GONE
            findViewById<TabLayout>(R.id.tab_layout).visibility = View.VISIBLE
        } else if (findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId
            == R.id.item_play_online) {

            // The rating dialog appears when the count is a multiple of four and the app is not
            // yet rated. Counts 0, 4 and 8 show it; counts 1 to 3 exit.
            if (countExitApp % 4 == 0 && !sharedPreferences.getBoolean(SplashScreen.KEY_IS_REAT,false))
                DialogRateApp.getInstance().show(supportFragmentManager, null)
            else
                super.onBackPressed()


            // Runs in both branches, so presses that show the dialog are also counted.
            sharedPreferencesEditor
                .putInt(SplashScreen.KEY_REAT_APP, countExitApp + 1).apply()

        } else {
            setFragment(QuestionOnlineFragment.getInstance())
            findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId =
                R.id.item_play_online
        }
    }
    // Replaces, not adds, so the main frame holds one fragment at a time.
    private fun setFragment(fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.frame_layout_main, fragment)
            .commit()
    }

    // Handles taps on the header areas; the badge and degree taps also play their Lottie
    // animations.
    override fun onClick(view: View?) {

        when (view?.id) {
            R.id.lay_info_user -> {
                setFragmentSecondary(profileFragment)
                findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.item_me

            }
            R.id.lay_notification -> {
                findViewById<View>(R.id.lay_notification).findViewById<LottieAnimationView>(R.id.lottie_notification).playAnimation()
                findViewById<TabLayout>(R.id.tab_layout).visibility = View.GONE
                setFragmentSecondary(NotificationFragment.getFragment())
            }
            R.id.lay_degree -> {
                findViewById<LottieAnimationView>(R.id.lottie_degree).playAnimation()
                // The granted amount is taken from the same constant that onCompleteShowRewardedAd
                // adds, keeping the message and the reward in step.
                val dialog = DialogPlusDegree.getDialog(
                    " لزيادة رصيدك \n" +
                            " يمكنك مشاهدة اعلان للحصول على " +
                            "${SplashScreen.COUNT_AFTER_WATCH_AD_OR} درجات ."
                )
                dialog.show(supportFragmentManager, null)
            }

            R.id.button_search_user ->{
                // The search screen opens only with a connection; otherwise a no-internet dialog
                // is shown.
                if (SplashScreen.checkFoundInternet(this))
                    startActivity(Intent(this, SearchUser::class.java))
                else
                    DialogNoInternet.getDialog().show(supportFragmentManager, null)

            }
        }
    }
    // Hides the main frame and tabs, then slides the secondary frame in with its animation and
    // replaces its fragment. onBackPressed and onNavigationItemSelected undo this.
    private fun setFragmentSecondary(fragment: Fragment){
        findViewById<FrameLayout>(R.id.frame_layout_main).visibility = View.GONE
        findViewById<TabLayout>(R.id.tab_layout).visibility = View.GONE

        findViewById<FrameLayout>(R.id.frame_layout_two).apply {
            visibility = View.VISIBLE
            startAnimation(AnimationUtils.loadAnimation(this@MainActivity, R.anim.anim_fram_layout_two))
            supportFragmentManager
                .beginTransaction().replace(R.id.frame_layout_two, fragment).commit()
        }
    }





    override fun onClick(i : Int, user: UserThisApp) {
    }





    // Handles only the Google sign-in request code. signInWithGoogle and waitDialog are lateinit,
    // so both must be assigned before this result arrives or the access throws.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == SplashScreen.RC_SIGN_IN) {

            if (resultCode == Activity.RESULT_OK) {
                // Google Sign In was successful, authenticate with Firebase
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                try {
                    val account = task.getResult(ApiException::class.java)
                    // The ID token is handed to SignInWithGoogle, and the outcome is reported back
                    // through onSuccessful or onCancel.
                    signInWithGoogle.firebaseAuthWithGoogle(account!!.idToken!!)
                } catch (e: ApiException) {
                    // Google Sign In failed, update UI appropriately
                    SplashScreen.showError(supportFragmentManager, "فشل تسجيل الدخول")
                }
            } else {
                // A cancelled or failed activity result goes through onCancel, so the wait dialog
                // closes and any partial sign-in is undone.
                onCancel("فشل تسجيل الدخول")
            }

        }
    }

    // After sign-in the online tab is shown again, the stored name is reread and the request
    // badge starts following the signed-in user.
    override fun onSuccessful() {
        waitDialog.dismiss()
        setSelectedAndFragment(R.id.item_play_online)
        getAndSetName()
        inlizLayNotification()
    }

    // Shows the message, closes the wait dialog and signs out, so a failed attempt leaves no
    // signed-in user.
    override fun onCancel(message : String) {
        SplashScreen.showError(supportFragmentManager, message)
        waitDialog.dismiss()
        FirebaseAuth.getInstance().signOut()
    }

    // A sign-in that runs out of time is treated as a failure with a retry message.
    override fun onTimeWaitEnd(from: Int?) {
        FirebaseAuth.getInstance().signOut()
        onCancel("خطا يرجى اعادة المحاولة")
    }

    // Adds COUNT_AFTER_WATCH_AD_OR to the stored degree, which starts from 15.0 if none is stored.
    // The degree view shows the new total only at the next onResume.
    override fun onCompleteShowRewardedAd() {
        sharedPreferencesEditor.putFloat(
            "degree",
            sharedPreferences.getFloat(
                "degree", 15.0f
            )
                    + SplashScreen.COUNT_AFTER_WATCH_AD_OR
        ).apply()
    }
}
