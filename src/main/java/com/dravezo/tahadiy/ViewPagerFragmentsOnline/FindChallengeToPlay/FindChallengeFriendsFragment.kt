/*
 * Runs the online challenge search screen: it charges a play cost from the locally stored degree,
 * posts this player to the "challengeFinder" collection and listens in "challengeUser" for another
 * player to claim the match. A match builds userChallenge and a shared start time; if nobody
 * claims the match within 10–20 seconds, a timer removes the finder entry and swaps in a
 * RandomChallenge opponent. Pressing start then either writes or waits for the shared question
 * document and opens QuestionTwoPlayerOnline, or opens QuestionVRTwoPlayerOnline against the
 * random opponent. Wait dialogs that time out, the cancel button and Firebase errors call back
 * into the fragment, which refunds the cost and resets state. State held in fields links these
 * steps: userChallenge, virtualChallenge, time, currentTimestamp, the two listener registrations
 * and the handler's pending runnable.
 */
package com.dravezo.tahadiy.ViewPagerFragmentsOnline.FindChallengeToPlay

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.dravezo.anasmugally.MyAds
import com.dravezo.tahadiy.R
import com.dravezo.tahadiy.Activity.MainActivity
import com.dravezo.tahadiy.Activity.QuestionTwoPlayerOnline
import com.dravezo.tahadiy.Activity.QuestionVRTwoPlayerOnline
import com.dravezo.tahadiy.Activity.SplashScreen
import com.dravezo.tahadiy.DialogsFragment.DialogNoInternet
import com.dravezo.tahadiy.DialogsFragment.DialogPlusDegree
import com.dravezo.tahadiy.DialogsFragment.DialogSearchChallenge
import com.dravezo.tahadiy.DialogsFragment.DialogShowMessage
import com.dravezo.tahadiy.DialogsFragment.DialogShowShareAppWithFriend
import com.dravezo.tahadiy.DialogsFragment.DialogStartPlayOnline
import com.dravezo.tahadiy.DialogsFragment.DialogWait
import com.dravezo.tahadiy.Encapsulation.User.UserThisApp
import com.dravezo.tahadiy.MyClasses.OperatorWithQuestions
import com.dravezo.tahadiy.MyInterface.OnButtonDialogClick
import com.dravezo.tahadiy.MyInterface.OnTimeWaitEndListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.SetOptions
import java.io.Serializable
import kotlin.random.Random
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig
import uk.co.deanwild.materialshowcaseview.shape.RectangleShape

class FindChallengeFriendsFragment : Fragment(), OnTimeWaitEndListener,
    OnButtonDialogClick, RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Preference key that stays true until the first paid search starts, so the first-run overlay
     * and help bubble keep appearing until then.
     */
    private val NEED_SHOW_HELP_PLAY_ONLINE = "key_play_online"
    /**
     * Explanation text shown when the difficulty card is tapped.
     */
    private val knowDifficult =
        "يُحدد مستوى الذكاء للمنافس اعتمادا على \n عدد التحديات / مرات الفوز . \n \nفي حالة فوزك بالتحدي تتفاوت النقاط التي تحصل عليها بناءً على اختيارك لمستوى ذكاء المنافس "
    private var viewOverlay: View? = null
    private var viewHelp: View? = null
    /**
     * Listener for another player claiming this search; it is removed on a match, on cancel, in
     * onStop, on failure and when the fallback timer fires.
     */
    internal var collectionFindChallengeRegistration: ListenerRegistration? = null
    internal var dialogWhit: DialogWait? = null
    /**
     * Real opponent, non-null only after the claim listener fires; the question paths and
     * updateStartPlayForMe depend on it, and a returned game clears it.
     */
    internal var userChallenge: UserThisApp? = null
    /**
     * Opponent used when no real player claims the match: the one from the notification extra, or
     * the RandomChallenge user the fallback timer picks.
     */
    internal var virtualChallenge: UserThisApp? = null
    internal var dialogWhitSearchChallenge: DialogSearchChallenge? = null
    private var documentStartChallengeRegistration: ListenerRegistration? = null
    private var handler: Handler? = null
    private var runnable: Runnable? = null
    /**
     * Random match key written to the finder document; the claim listener matches on it, and it
     * sets the lowest allowed start time.
     */
    private var currentTimestamp: Long = 0
    /**
     * Start time shared by both players; it is passed to the game activity and used as the marker
     * value in the question document.
     */
    private var time: Long = 0
    /**
     * Volatile because the main thread clears it while a background thread started by
     * tryRunCodeWhenBackInternet reads it.
     */
    @Volatile private var isContinue = true
    private var dialogStartPlay: DialogStartPlayOnline? = null
    /**
     * True only while this device's challengeFinder document is believed to exist, so onStop knows
     * whether to delete it.
     */
    internal var isFoundInChallenge = false
    /**
     * Wait dialog type ids; DialogWait returns them to onTimeWaitEnd, which uses them to choose
     * the timeout message and recovery.
     */
    private val KEY_DIALOG_FROM_WAIT_SET_ME_IN_CHALLENGE = 1
    private val KEY_DIALOG_FROM_WAIT_START_PLAY = 2
    private val KEY_DIALOG_FROM_WAIT_SET_ME_START_PLAY = 3
    private val KEY_DIALOG_FROM_WAIT_DELET_MY_DOCUMENT_AFTER_NOT_FOUND_CHALLENGE = 4

    /**
     * 50 seconds for the register and start waits; the wait for the opponent to start uses half,
     * 25 seconds.
     */
    private val TIME_END_WAIT = 50000L
    private val sharedPreferences: SharedPreferences by lazy {
        activity!!.getSharedPreferences(
            "challenge_app",
            Context.MODE_PRIVATE
        )
    }

    /**
     * Stored difficulty; it is the tag of the chosen radio button and defaults to "3". It is
     * forwarded to the game activity.
     */
    private val difficultChallenge: String
        get() = sharedPreferences.getString("difficult_challenge_online", "3")

    private val isNotFoundInternet: Boolean
        get() = !isFoundInternet

    private val isFoundInternet: Boolean
        get() = SplashScreen.checkFoundInternet(context!!)

    private val yourTextMessage: String
        get() = "رصيدك لا يكفي للعب على الإنترنت يجب امتلاك " + SplashScreen.COUNT_DEGREE_FOR_PLAY_ONLINE_OR_BTN_HELP + " نقطة على الاقل" +
                " \n قم بزيادة رصيدك بالوسائل المتاحة في التطبيق \n سؤال و اربعة اجابات \n او \n قم بحل مراحل اللعب \n او شاهد إعلان للحصول على " + SplashScreen.COUNT_AFTER_WATCH_AD_OR + " نقاط "
    private val deviceChallenge: UserThisApp
        get() = SplashScreen.getUser(activity!!)
    private val fireAuth: FirebaseAuth
        get() = FirebaseAuth.getInstance()
    private val fireStore: FirebaseFirestore by lazy { FirebaseFirestore.getInstance() }

    private val sharedPreferencesEditor: SharedPreferences.Editor
        get() = sharedPreferences.edit()

    private val fireCollectionReferenceChallengeFind: CollectionReference
        get() = fireStore.collection("challengeFinder")


    private val fireCollectionReferenceChallengeUser: CollectionReference
        get() = fireStore.collection("challengeUser")

    /**
     * Question subcollection under the pair document whose id SplashScreen.sortId builds from both
     * uids; it needs userChallenge to be set.
     */
    private val fireCollectionReferenceQuestion: CollectionReference
        get() = fireCollectionReferenceChallengeUser
            .document(
                SplashScreen.sortId(
                    deviceChallenge.uid,
                    userChallenge!!.uid
                )
            )
            .collection("question")

    /**
     * The single "question" document inside that subcollection; both players merge their start
     * markers into it.
     */
    private val fireDocumentReferenceChallenge: DocumentReference
        get() = fireCollectionReferenceChallengeUser
            .document(
                SplashScreen.sortId(
                    deviceChallenge.uid,
                    userChallenge!!.uid
                )
            )
            .collection("question")
            .document("question")

    /**
     * Player balance in preferences, 15 when unset; searches subtract the play cost from it and
     * refunds add the cost back.
     */
    private val degree: Float
        get() = sharedPreferences.getFloat("degree", 15f)


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_find_challenge_frinds, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler = Handler()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MyAds.getAds(activity!! as AppCompatActivity).addNativeAdToView(view.findViewById<CardView>(R.id.ad_view_container))
        // Must run after the view exists, because it attaches the overlay to R.id.parent of this
        // view.
        testShowHelpOne()
        // A search starts only with an active connection; otherwise the no-internet dialog is
        // shown and no degree is spent.
        view.findViewById<LinearLayout>(R.id.lay_find_challenge).setOnClickListener {
            if (isFoundInternet)
                canStartPlayOnlineOrWatchAds()
            else
                DialogNoInternet.getDialog().show(activity!!.supportFragmentManager, null)
        }
        view.findViewById<CardView>(R.id.card_select_difficult).setOnClickListener {

            DialogShowMessage.showMessage(knowDifficult).show(activity!!.supportFragmentManager, null)
        }

        showHowToUesApp()

        view.findViewById<RadioGroup>(R.id.group_rd).apply {
            // The button is checked before the listener is attached, so restoring the saved tag
            // does not write it back through onCheckedChanged.
            findViewWithTag<RadioButton>((difficultChallenge)).isChecked = true
            setOnCheckedChangeListener(this@FindChallengeFriendsFragment)
        }

        view.findViewById<CardView>(R.id.card_share_app)
                .setOnClickListener { DialogShowShareAppWithFriend.getDialog(true).show(activity!!.supportFragmentManager, null) }
        // Launched from a challenge notification: notification id 0 is cleared and the invitation
        // is handled immediately.
        if (activity!!.intent.getStringExtra(SplashScreen.TYPE_NOTIFICATION) == SplashScreen.TYPE_CHALLENGE) {
            (context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(0)//for delete last notification from tray
            setTypeChallenge()
        }
    }

    private fun showHowToUesApp() {
        // Shows the one-time difficulty showcase (sequence "2") only after sequence "1" has
        // already fired.
        if (MaterialShowcaseSequence(activity!!, "1").hasFired()) {
            val config = createShowCaseConfig()
            MaterialShowcaseSequence(activity!!, "2").apply {
                setConfig(config)
                addSequenceItem(
                    view!!.findViewById(R.id.card_select_difficult),
                    "لتحديد مستوى ذكاء المنافس\n( يُحدد مستوى الذكاء اعتمادا على  عدد التحديات / مرات الفوز )", "حسنا"
                )
                start()
            }
        }
    }

    private fun createShowCaseConfig(): ShowcaseConfig {
        return ShowcaseConfig().apply {
            setShape(RectangleShape(100, 30))
            setDelay(500)//half second between each showcase view
        }
    }

    /**
     * Returns true when the first-run help is shown. The full-screen overlay catches taps and
     * onClick hides it and the bubble; they are removed from the layout when a paid search starts.
     */
    private fun testShowHelpOne(): Boolean =
        if (sharedPreferences.getBoolean(NEED_SHOW_HELP_PLAY_ONLINE, true)) {
            viewOverlay = SplashScreen.getView(context!!).apply { setOnClickListener(this@FindChallengeFriendsFragment) }
            view!!.findViewById<RelativeLayout>(R.id.parent).addView(viewOverlay, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
            viewHelp = inflateViewHelp()
            setHelp()
            true
        } else false

    private fun setHelp() {
        viewHelp!!.findViewById<TextView>(R.id.text_help)
                .text = "لمنافسة متحدين عبر العالم قم بالضغط على الزر التالي للبحث عن منافس"
        (viewHelp!!.findViewById<ImageView>(R.id.image_help)
                .layoutParams as LinearLayout.LayoutParams)
                .apply { gravity = Gravity.CENTER }.let { viewHelp!!.findViewById<ImageView>(R.id.image_help).layoutParams = it }
    }

    /**
     * Inflates the help bubble and attaches it to R.id.parent above R.id.card, stretched between
     * the parent's start and end edges.
     */
    private fun inflateViewHelp(): View =
            layoutInflater.inflate(R.layout.view_help_user_to_uses_my_app, null).apply {
                view!!.findViewById<RelativeLayout>(R.id.parent)
                        .addView(this,
                                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                                    addRule(RelativeLayout.ABOVE, R.id.card)
                                    addRule(RelativeLayout.ALIGN_PARENT_START)
                                    addRule(RelativeLayout.ALIGN_PARENT_END)
                                })
            }

    /**
     * The invitation's uid is read as a time in milliseconds. If it is less than 30 seconds old,
     * the search dialog opens for that player; for example, uid 1,000,000 at now 1,020,000 gives
     * 1,030,000, which is later than now. Otherwise the notification extra is removed and a normal
     * search starts.
     */
    private fun setTypeChallenge() {
        virtualChallenge = activity!!.intent.getSerializableExtra("extra_challenges_or_friend") as UserThisApp

        if ((virtualChallenge!!.uid.toLong() + 30000) > System.currentTimeMillis()) {
            dialogWhitSearchChallenge = DialogSearchChallenge.getDialog(deviceChallenge, this)
                    .apply { show(this@FindChallengeFriendsFragment.activity!!.supportFragmentManager, null) }
        } else {
            activity!!.intent.removeExtra(SplashScreen.TYPE_NOTIFICATION)
            SplashScreen.showToast(
                context!!,
                "عذرا ${virtualChallenge!!.name} غير متواجد${if (!virtualChallenge!!.token.toBoolean()) "ه" else ""} في الوقت الحالي جاري البحث عن متحدي آخر"
            )
            // This path registers in the finder collection without deducting the play cost.
            setMeInChallenge()
        }
    }

    /**
     * Fallback timer: after 10,000–19,999 ms the finder document is deleted, a RandomChallenge
     * user becomes virtualChallenge and the claim listener is removed. The search dialog switches
     * to that user only if no real opponent was set in the meantime.
     */
    private fun createHandlerAndRunnable() {
        runnable = Runnable {
            deleteMeFromChallenges({
                isFoundInChallenge = false
                virtualChallenge = RandomChallenge.getInstance(context).user

                collectionFindChallengeRegistration?.remove() // remove listener waiting for an opponent
                if (userChallenge == null)
                    dialogWhitSearchChallenge!!.changeToFreeChallengeNow(virtualChallenge!!)
            })
        }
        handler?.postDelayed(runnable, Random.nextInt(10000, 20000).toLong())
    }

    /**
     * Deducts the play cost when the balance covers it. For example, with degree 20 and a cost of
     * 5, 15 is stored and the search begins; with a cost of 25 the result is -5, so the top-up
     * dialog opens instead.
     */
    private fun canStartPlayOnlineOrWatchAds() {
        val yourRemainingCountDegree = degree - SplashScreen.COUNT_DEGREE_FOR_PLAY_ONLINE_OR_BTN_HELP
        if (yourRemainingCountDegree >= 0) {
            // your can play online
            sharedPreferencesEditor.putFloat("degree", yourRemainingCountDegree).apply()
            // The first paid search permanently turns off the first-run help.
            sharedPreferencesEditor.putBoolean(NEED_SHOW_HELP_PLAY_ONLINE, false).apply()
            view!!.findViewById<RelativeLayout>(R.id.parent).removeView(viewOverlay)
            view!!.findViewById<RelativeLayout>(R.id.parent).removeView(viewHelp)
            viewOverlay?.visibility = View.GONE
            putMyDetails()
            setMeInChallenge()
        } else
            DialogPlusDegree.getDialog(yourTextMessage).show(activity!!.supportFragmentManager, null)
    }

    /**
     * The match key is the current time plus a random Int, which may be negative, so
     * currentTimestamp can be earlier than now. The finder document is keyed by the Firebase auth
     * uid.
     */
    private fun setMeInChallenge() {
        currentTimestamp = System.currentTimeMillis() + Random.nextInt()
        showDialogWait(KEY_DIALOG_FROM_WAIT_SET_ME_IN_CHALLENGE, TIME_END_WAIT)
        fireCollectionReferenceChallengeFind
            .document(fireAuth.uid.toString()).set(
                mapOf(
                    "token" to deviceChallenge.token,
                    "name" to deviceChallenge.name,
                    "userName" to deviceChallenge.userName,
                    "image" to deviceChallenge.image,
                    "uid" to deviceChallenge.uid,
                    "countryPath" to deviceChallenge.countryPath,
                    SplashScreen.KEY_TIMESTAMP_LOCALE to currentTimestamp,
                    SplashScreen.KEY_TIMESTAMP_FIREBASE to FieldValue.serverTimestamp()
                )
            )
            .addOnCompleteListener {
                // Runs on success and on failure: the wait dialog closes, the search dialog opens
                // and the fallback timer starts in both cases. The claim listener is attached only
                // on success.
                dialogWhit?.dismiss()
                showDialogWaitSearchChallenge()
                createHandlerAndRunnable()
                when {
                    it.exception == null -> {
                        isFoundInChallenge = true
                        collectionFindChallengeRegistration = setListenerForChallenge()
                    }
                    else -> {
                        DialogShowMessage.showMessage("robin").show(activity!!.supportFragmentManager, null)
                    }
                }
            }
    }

    private fun showDialogWaitSearchChallenge() {
        dialogWhitSearchChallenge = DialogSearchChallenge.getDialog(deviceChallenge, this@FindChallengeFriendsFragment)
        dialogWhitSearchChallenge!!.show(activity!!.supportFragmentManager, null)
    }

    //listener to receive add in send Firestore Database from other player
    private fun setListenerForChallenge(): ListenerRegistration {
        return fireCollectionReferenceChallengeUser
            .limit(1)
            .whereEqualTo(deviceChallenge.uid, currentTimestamp)
            .addSnapshotListener { value, error ->
                when {
                    error != null -> failureFirebase(error.message.toString())
                    (value != null && value.documents.size == 0) -> return@addSnapshotListener
                    else -> {
                        //remove all callback wait to delete my player from challenge finder before receive request challenge to me from other player
                        handler?.removeCallbacks(runnable)
                        collectionFindChallengeRegistration!!.remove() // remove listener waiting for an opponent
                        isFoundInChallenge = false

                        //values set to user challenge
                        value!!.documents[0].apply {
                            // Opponent details are read from fields prefixed with this device's
                            // uid; a missing field makes the !! below throw.
                            val u_id = getString(deviceChallenge.uid + "U_ID")
                            val image = getString(deviceChallenge.uid + "IMAGE")
                            val name = getString(deviceChallenge.uid + "NAME")
                            val userName = getString(deviceChallenge.uid + "USER_NAME")
                            val country = getString(deviceChallenge.uid + "COUNTY_PATH")
                            userChallenge = UserThisApp("", u_id!!, image!!, name!!, userName!!, country!!)
                        }
                            .run {
                                // getTimeFirebase timeStamp in object to update question after start play
                                time = getLong(userChallenge!!.uid)!!.let { return@let if (it <= currentTimestamp) currentTimestamp else it }

                                // The dialog is updated only while the app is in the foreground.
                                if (SplashScreen.isForeground(context!!))
                                    dialogWhitSearchChallenge!!.changeToFreeChallengeNow(userChallenge!!)
                            }
                    }
                }
            }
    }


    private fun putMyDetails() {
        (activity as MainActivity).findViewById<TextView>(R.id.text_show_degree).text = SplashScreen.cutDegree(degree)
    }

    /**
     * Of the two players, the one whose userName sorts first merges only its own marker (userName
     * to time). The other writes the full question map. For example, "ali" against "sara": ali
     * writes only the marker and sara writes the question. Both then wait for the opponent's
     * marker.
     */
    private fun updateStartPlayForMe() {
        // update question in challenge document data ( question ) and put new question after two player click in button start play

        if (userChallenge == null) {
            dialogWhit?.dismiss()
            return
        }
        fireDocumentReferenceChallenge.set(
            if (deviceChallenge.userName < userChallenge!!.userName) mapOf(deviceChallenge.userName to time) else getMapOf(),
            SetOptions.merge()
        ).addOnCompleteListener {
            dialogWhit?.dismiss()

            when {
                it.exception != null -> failureFirebase(it.exception!!.message!!)
                else -> addListenerStartChallenge()
            }

        }
    }

    private val PATH_KEY_CHALLENGE_ONE_DEGREE: String
        get() = "degree_${deviceChallenge.uid}"
    private val PATH_KEY_CHALLENGE_TWO_DEGREE: String
        get() = "degree_${userChallenge!!.uid}"

    /**
     * Builds a fresh question round: a random question from OperatorWithQuestions group 1, the
     * start time as both marker and Firebase timestamp, both scores at 0 and the end and exit
     * flags false.
     */
    private fun getMapOf(): Map<String, Any> {

        val questions = OperatorWithQuestions.getInstance(context!!).getQuestions(1)
        val questionObject = questions[Random.nextInt(questions.size)]
        return mapOf(
            deviceChallenge.userName to time, //time play
            SplashScreen.KEY_QUESTION to questionObject.q,
            SplashScreen.KEY_ANSWER_ONE to questionObject.a1,
            SplashScreen.KEY_ANSWER_TWO to questionObject.a2,
            SplashScreen.KEY_ANSWER_THREE to questionObject.a3,
            SplashScreen.KEY_ANSWER_FOUR to questionObject.a4,
            SplashScreen.KEY_TIMESTAMP_FIREBASE to time,
            "exitChallenge" to false,
            SplashScreen.KEY_TYPE_ANSWER to false,
            SplashScreen.PATH_KEY_END_CHALLENGE to false,
            SplashScreen.KEY_NUMBER_QUESTION to 0,
            SplashScreen.KEY_WHO_ANSWER to "",
            PATH_KEY_CHALLENGE_ONE_DEGREE to 0, // degree of this player
            PATH_KEY_CHALLENGE_TWO_DEGREE to 0, // degree of the opponent
            SplashScreen.KEY_END_TIME to false
        )

    }

    /**
     * Refund: adds the play cost back and refreshes the balance shown in MainActivity.
     */
    private fun restYourDegree() {
        sharedPreferencesEditor.putFloat(
            "degree",
            degree + SplashScreen.COUNT_DEGREE_FOR_PLAY_ONLINE_OR_BTN_HELP
        ).apply()
        putMyDetails()
    }

    /**
     * Waits up to 25 seconds for a question document whose field named after the opponent's
     * userName equals time. This means the opponent has also pressed start, and the real game
     * opens.
     */
    private fun addListenerStartChallenge() {
        showDialogWait(KEY_DIALOG_FROM_WAIT_START_PLAY, TIME_END_WAIT / 2)
        // listener for document for check if other player update question
        documentStartChallengeRegistration = fireCollectionReferenceQuestion
            .whereEqualTo(userChallenge!!.userName, time)
            .limit(1)
            .addSnapshotListener { value, error ->
                if (error != null) {
                    dialogWhit?.dismiss()
                    SplashScreen.showToast(
                        context!!,
                        error.toString()
                    )
                    failureFirebase(" غير معروف")
                    return@addSnapshotListener
                }

                if (value!!.documents.size == 0) return@addSnapshotListener

                //start challenge online
                documentStartChallengeRegistration?.remove()
                dialogWhit?.dismiss()
                startChallengeOnline(QuestionTwoPlayerOnline::class.java, userChallenge!!)

            }
    }


    /**
     * Request code 0; onActivityResult runs after every game, real or virtual, and counts finished
     * challenges.
     */
    internal fun startChallengeOnline(myClass: Class<*>, userThisApp: UserThisApp) {
        startActivityForResult(
            Intent(context!!, myClass)
                .putExtra("extraCountry", userThisApp as Serializable)
                .putExtra(SplashScreen.EXTRA_TIME_STAMP, time)
                .putExtra("difficult_challenge_online", difficultChallenge), 0
        )
    }

    /**
     * Common error path: stops both listeners, refunds the play cost and shows the error if the
     * fragment is still attached.
     */
    private fun failureFirebase(message: String) {
        documentStartChallengeRegistration?.remove()
        collectionFindChallengeRegistration?.remove()
        restYourDegree()
        putMyDetails()

        activity?.let { DialogShowMessage.showMessage("خطا $message").show(it.supportFragmentManager, null) }

    }


    /**
     * Any earlier wait dialog is closed first, so at most one is tracked. The type comes back in
     * onTimeWaitEnd when timeEnd elapses.
     */
    private fun showDialogWait(type: Int?, timeEnd: Long = 25000L, onTimeWaitEnd: OnTimeWaitEndListener = this@FindChallengeFriendsFragment) {
        dialogWhit?.dismiss()
        dialogWhit = DialogWait.getDialog(false, onTimeWaitEnd, timeEnd, type)
        dialogWhit!!.show(activity!!.supportFragmentManager, null)
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Leaving the screen cancels the fallback timer, deletes the finder entry if it is still
     * registered and drops both listeners; no refund is made here.
     */
    override fun onStop() {
        dialogWhit?.dismiss()
        runnable?.also { handler?.removeCallbacks(it) }
        if (isFoundInChallenge)
            deleteMeFromChallenges {
                isFoundInChallenge = false
                dialogWhitSearchChallenge?.stopSearchNow()
            }

        documentStartChallengeRegistration?.remove()
        collectionFindChallengeRegistration?.remove()
        super.onStop()
    }

    // A wait for the internet still running ends with the fragment, which is not used again.
    override fun onDestroy() {
        isContinue = false
        super.onDestroy()
    }

    /**
     * The share dialog appears when the finished-game count is a multiple of 4 (0, 4, 8…) and the
     * share flag is still false. The count is then incremented, so the first return shows it and
     * stores 1.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        userChallenge = null
        val countChallenge = sharedPreferences.getInt(SplashScreen.COUNT_END_CHALLENGE, 0)
        if (countChallenge % 4 == 0 && !sharedPreferences.getBoolean(SplashScreen.KEY_SHOW_SHARE_APP_WITH_FRIEND_AFTER_END_CHALLENGE_ONLINE, false))
            DialogShowShareAppWithFriend.getDialog().show(activity!!.supportFragmentManager, null)
        sharedPreferencesEditor.putInt(SplashScreen.COUNT_END_CHALLENGE, countChallenge + 1).apply()
    }


    /**
     * The start button plays; any other button cancels the search. Cancelling stops the timer and
     * listener, deletes the finder entry and refunds once the delete completes.
     */
    override fun onClickButton(view: View?) {
        if (view!!.id == R.id.btn_start_play_online)
            startPlay()
        else {
            //exit from challenge online cancel finding challenge
            runnable?.also { handler?.removeCallbacks(it) }
            collectionFindChallengeRegistration?.remove()
            showDialogWait(KEY_DIALOG_FROM_WAIT_DELET_MY_DOCUMENT_AFTER_NOT_FOUND_CHALLENGE)

            deleteMeFromChallenges {
                isFoundInChallenge = false
                dialogWhit?.dismiss()
                restYourDegree()

                dialogWhitSearchChallenge!!.dismiss()
            }

        }
    }

    /**
     * With a real opponent it goes to the question handshake. Otherwise, after 0–1499 ms and once
     * the connection is back, it opens the virtual game against virtualChallenge.
     */
    private fun startPlay() {
        dialogWhitSearchChallenge?.dismiss()
        showDialogWait(KEY_DIALOG_FROM_WAIT_SET_ME_START_PLAY, TIME_END_WAIT)

        if (userChallenge != null) {
            dialogWhitSearchChallenge!!.dismiss()

            // this code if two player get in document but did not click in button start play
            updateStartPlayForMe()
        } else {
            // other player not found in challenge, so start play with the virtual challenger
            runnable = Runnable {
                // check internet
                tryRunCodeWhenBackInternet {
                    // when Internet is found run this code

                    dialogWhit!!.dismiss()
                    dialogWhitSearchChallenge!!.dismiss()
                    startChallengeOnline(QuestionVRTwoPlayerOnline::class.java, virtualChallenge!!)

                }
            }
            handler?.postDelayed(runnable, Random.nextLong(1500))
        }
    }

    /**
     * Polls once a second on a new thread until the internet is back or isContinue is cleared.
     * isContinue is reset to true afterwards, so one cancellation only stops the current wait.
     * The flag is read first, so a wait that onDestroy ends does not read the context again.
     */
    internal fun tryRunCodeWhenBackInternet(function: () -> Unit) {
        Thread {
            while (isContinue && isNotFoundInternet)
                Thread.sleep(1000)

            if (isContinue)
                // Runs on the background thread, not the main thread.
                function()
            isContinue = true
        }.start()
    }

    /**
     * Deletes this user's finder document; the callback runs on success or failure alike.
     */
    internal fun deleteMeFromChallenges(function: (() -> Unit)? = null) {
        fireCollectionReferenceChallengeFind
            .document(fireAuth.uid.toString())
            .delete()
            .addOnCompleteListener { function?.invoke() }
    }

    // called when a wait dialog times out
    override fun onTimeWaitEnd(type: Int?) {
        if (type == null) return
        restYourDegree()
        putMyDetails()
        val content = when (type) {
            KEY_DIALOG_FROM_WAIT_SET_ME_IN_CHALLENGE -> {
                "الرجاء التأكد من جودة الإنترنت لديك"
            }
            KEY_DIALOG_FROM_WAIT_SET_ME_START_PLAY -> {
                dialogWhitSearchChallenge!!.dismiss()
                // isContinue = false to stop waiting for the Internet before starting play
                isContinue = false

                "الرجاء التأكد من جودة الإنترنت لديك"
            }
            KEY_DIALOG_FROM_WAIT_START_PLAY -> {
                // Starts a new search right after the refund, so the player is charged once and
                // searching resumes without returning to the screen.
                canStartPlayOnlineOrWatchAds()
                documentStartChallengeRegistration?.remove() // remove listener to wait other player begin to play
                userChallenge = null // reset user challenge and start search challenge again
                Toast.makeText(
                    context,
                    "خطأ لا يوجد استجابة من قبل المتحدي\n يعود هذا بسبب جودة الانترنت لدى المنافس \n يرجى الانتضار سيتم معاودة البحث مرة  اخرى ",
                    Toast.LENGTH_LONG
                ).apply { setGravity(Gravity.TOP, 0, 0) }.show()

                return
            }
            KEY_DIALOG_FROM_WAIT_DELET_MY_DOCUMENT_AFTER_NOT_FOUND_CHALLENGE -> {
                "خطأ : فشل الغاء عملية البحث \n الرجاء التأكد من جودة الإنترنت لديك"
            }
            else -> "خطا"
        }

        DialogShowMessage.showMessage(content).show(activity!!.supportFragmentManager, null)
    }

    /**
     * Saves the checked button's tag as the new difficulty.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        sharedPreferencesEditor.putString("difficult_challenge_online", group?.findViewById<RadioButton>(checkedId)?.tag.toString()).apply()
    }

    /**
     * Tapping the first-run overlay hides it and the help bubble and detaches the listener; they
     * are removed from the layout only when a paid search starts.
     */
    override fun onClick(view: View?) {
        viewOverlay?.visibility = View.GONE
        viewHelp?.visibility = View.GONE
        viewOverlay?.setOnClickListener(null)
    }

    companion object {
        fun getInstance() = FindChallengeFriendsFragment()

    }

}
