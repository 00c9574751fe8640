/*
 * Shows the online challenge screen, which has one of two states depending on whether a Firebase
 * user is signed in. When a user is signed in, it shows a two-page pager linked to the host
 * activity's TabLayout. When no user is signed in, it shows a sign-in button over an animated
 * background. In that case a click checks connectivity, asks for a country, saves it to shared
 * preferences and starts the Google sign-in object held by MainActivity, with a wait dialog shown.
 * The host must be MainActivity, and the activity intent is captured in onCreate so that
 * openChallengeOnline can read it later.
 */
package com.dravezo.tahadiy.Fragments

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dravezo.tahadiy.Activity.MainActivity
import com.dravezo.tahadiy.Activity.SplashScreen
import com.dravezo.tahadiy.Adapter.PagerAdapter
import com.dravezo.tahadiy.DialogsFragment.DialogNoInternet
import com.dravezo.tahadiy.DialogsFragment.DialogSelectYourCountry
import com.dravezo.tahadiy.DialogsFragment.WaitDialog
import com.dravezo.tahadiy.Encapsulation.FragmentsViewPager
import com.dravezo.tahadiy.MyClasses.SignInWithGoogle
import com.dravezo.tahadiy.MyInterface.OnItemCountryListener
import com.dravezo.tahadiy.R
import com.dravezo.tahadiy.ViewPagerFragmentsOnline.FindChallengeToPlay.FindChallengeFriendsFragment
import com.dravezo.tahadiy.ViewPagerFragmentsOnline.UserFriendsFragment
import com.duolingo.open.rtlviewpager.RtlViewPager
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import java.util.ArrayList

class QuestionOnlineFragment : Fragment()  {

    /**
     * Captured in onCreate and read in openChallengeOnline to choose the starting page.
     */
    private lateinit var intent: Intent
    private val fireAuth by lazy { FirebaseAuth.getInstance() }
    private val firestore by lazy { FirebaseFirestore.getInstance() }
    /**
     * Lazy, so it is only resolved on first use; context!! throws if that happens while the
     * fragment is detached.
     */
    private val sharedPreferences by lazy { context!!.getSharedPreferences("challenge_app", Context.MODE_PRIVATE) }
    /**
     * Stays -1 until signInWithGoogle parses the stored "userImage" value, which defaults to "0";
     * parseInt throws if the stored text is not numeric.
     */
    private var image = -1
    private var googleSignInClient: GoogleSignInClient? = null
    private val RC_SIGN_IN = 1
    /**
     * Built anew on each access; uid!! throws when no user is signed in.
     */
    private val fireDocUser: DocumentReference
        get() = firestore.collection("users").document(fireAuth.uid!!)
    /**
     * Built anew on each access; because it uses toString instead of !!, it does not throw when
     * uid is null.
     */
    private val fireCollectionReferenceMyFriendUser: CollectionReference
        get() = firestore.collection("userFriends").document(fireAuth.uid.toString()).collection("hisFriends")
    /**
     * Stays empty unless scanEditText accepts a name; it is passed to SignInWithGoogle as it
     * stands.
     */
    private var name = ""
    private var userName = ""
    /**
     * Each access calls edit() and returns a fresh editor, so a put and its commit must be chained
     * on one access, as in showDialogChoseCountry.
     */
    private val sharedPreferencesEditor: SharedPreferences.Editor
        get() = sharedPreferences.edit()
    private var token = ""
    private var arrayFragment: ArrayList<FragmentsViewPager>? = null
    private lateinit var tabLayout: TabLayout
    private var getFromNotification = false
    private var collectionFriendsListenerRegistrations: ListenerRegistration? = null

    private var country = ""


    companion object {
        fun getInstance(): QuestionOnlineFragment {
            return QuestionOnlineFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_question_online, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        intent = activity!!.intent!!
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The tab strip belongs to MainActivity's layout, not to this fragment's view, so the cast
        // fails under any other host.
        tabLayout = (context as MainActivity).findViewById(R.id.tab_layout)
        if (fireAuth.currentUser != null) {
            openChallengeOnline()
        } else {
            signInWithGoogle()

            //make layout animation
            val animationDrawable = requireView().findViewById<RelativeLayout>(R.id.layout_no_verification).background as AnimationDrawable
            // Fade durations are in milliseconds: a 300 ms fade in and a 3000 ms fade out between
            // the drawable's frames.
            animationDrawable.setEnterFadeDuration(300)
            animationDrawable.setExitFadeDuration(3000)
            animationDrawable.start()
        }
    }


    private fun signInWithGoogle() {
        //make the Button appear
        requireView().findViewById<Button>(R.id.btn_sign_in_with_google).visibility = Button.VISIBLE
        //make the TabLayout disappear
        tabLayout.visibility = TabLayout.GONE
        //make the ViewPager GONE
        requireView().findViewById<RtlViewPager>(R.id.view_pager_online).visibility = View.GONE
        //make the Layout_no_verification appear
        requireView().findViewById<RelativeLayout>(R.id.layout_no_verification).visibility = RelativeLayout.VISIBLE
        //get image from SharePreference
        image = Integer.parseInt(sharedPreferences.getString("userImage", "0")!!)

        // Connectivity is checked here and checked again inside showDialogChoseCountry.
        requireView().findViewById<Button>(R.id.btn_sign_in_with_google).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //check if user have Internet connection
                if (SplashScreen.checkFoundInternet(context!!)) {
                    showDialogChoseCountry()
                } else {
                    //Show Alert Dialog NoInternet
                    DialogNoInternet.getDialog().show(fragmentManager!!, null)
                }
            }
        })
    }

    private fun showDialogChoseCountry() {
        // When offline at this point, nothing is shown and the click has no visible effect.
        if (SplashScreen.checkFoundInternet(context!!)){
            val dialog = DialogSelectYourCountry.getDialog(object : OnItemCountryListener {
                override fun onClick(countryName: String) {
                    // The chosen country is committed synchronously before sign-in starts, so it
                    // is already stored when SignInWithGoogle runs; the sign-in and wait dialog
                    // objects are kept on MainActivity rather than here.
                    country = countryName
                    sharedPreferencesEditor.putString("pathCountry",country).commit()

                    (activity as MainActivity).signInWithGoogle = SignInWithGoogle(activity as AppCompatActivity, image, name,country)
                    (activity as MainActivity).signInWithGoogle.signIn()
                    //show dialog to wait
                    (activity as MainActivity).waitDialog = WaitDialog.getDialog(
                        activity as MainActivity, 60000)
                    (activity as MainActivity).waitDialog.show(fragmentManager!!, null)

                }

            })
            // Shown through the activity's fragment manager, while the wait dialog uses this
            // fragment's fragmentManager.
            dialog.show(activity!!.supportFragmentManager,null)
        }
    }


    /**
     * Focus is requested before the error is set, so the field carrying the error is the focused
     * one.
     */
    private fun setError(textInputEditText: TextInputEditText, error: String) {
        textInputEditText.requestFocus()
        textInputEditText.error = error
    }

    private fun openChallengeOnline() {

        //remove Button => signIn with google and make the Layout_no_verification disappear
        requireView().findViewById<Button>(R.id.btn_sign_in_with_google).visibility = Button.GONE
        // Reverses every visibility change made in signInWithGoogle, so both states can be reached
        // from onViewCreated.
        requireView().findViewById<RelativeLayout>(R.id.layout_no_verification).visibility = RelativeLayout.GONE
        //set ViewPager
        requireView().findViewById<RtlViewPager>(R.id.view_pager_online).visibility = View.VISIBLE
        //make the TabLayout appear
        tabLayout.visibility = TabLayout.VISIBLE

        //make the fragment for ViewPager
        arrayFragment = ArrayList()
        // Insertion order fixes page order: index 0 is FindChallengeFriendsFragment and index 1 is
        // UserFriendsFragment, with the titles shown as tab labels.
        arrayFragment!!.add(FragmentsViewPager(FindChallengeFriendsFragment.getInstance(), getString(R.string.your_friend)))
        arrayFragment!!.add(FragmentsViewPager(UserFriendsFragment.getInstance(), getString(R.string.your_challenge_friend)))



        //SetUp TabLayout with ViewPager
        tabLayout.setupWithViewPager(requireView().findViewById<RtlViewPager>(R.id.view_pager_online))

        // The adapter is attached after setupWithViewPager; TabLayout listens for adapter changes
        // and builds its tabs once the adapter arrives. childFragmentManager keeps the pages owned
        // by this fragment.
        requireView().findViewById<RtlViewPager>(R.id.view_pager_online).adapter = PagerAdapter(arrayFragment!!, childFragmentManager)
        //get information from Notification to open his fragment
        if (intent.getStringExtra(SplashScreen.TYPE_NOTIFICATION) == SplashScreen.TYPE_NEW_MESSAGE) {
            // Index 1 opens UserFriendsFragment; otherwise the pager stays on index 0.
            requireView().findViewById<RtlViewPager>(R.id.view_pager_online).currentItem = 1
        }

    }

    /**
     * The return value is inverted: true means the input was rejected and an error was shown,
     * while false means it was accepted and stored in name. The length test uses the untrimmed
     * text, so "abc" is rejected as too short (3 < 4), but " abc" passes (length 4) and is kept
     * with its space. A blank input such as "   " fails the trimmed-empty test first.
     */
    private fun scanEditText(inputTextUserName: TextInputEditText?): Boolean {
        val nameUser = inputTextUserName!!.text.toString()

        if (nameUser.trim().isEmpty()) {
            setError(inputTextUserName, getString(R.string.please_input_your_name))
            return true
        } else if (nameUser.length < 4) {
            setError(inputTextUserName, getString(R.string.low_name))
            return true
        }
        name = nameUser
        return false
    }

}
