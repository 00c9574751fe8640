/*
 * Lists question levels in a RecyclerView and opens the selected level in ShowLevelQuestion.
 * OperatorWithQuestions provides one flat string array in which each level takes COUNT_LEVEL
 * consecutive entries, read in pairs. The unlocked count "sum" from the shared preferences goes to
 * AdapterLevel. When a level activity returns, onActivityResult reads "sum" again. If the count
 * changed, it updates the adapter and the ad call passes an extra flag; otherwise it calls
 * showInterstitialAd with only the tag and the spacing.
 */
package com.dravezo.tahadiy.ViewPagerFragmentOffline

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.dravezo.anasmugally.MyAds
import com.dravezo.tahadiy.Activity.ShowLevelQuestion
import com.dravezo.tahadiy.Activity.SplashScreen
import com.dravezo.tahadiy.Adapter.AdapterLevel
import com.dravezo.tahadiy.Encapsulation.LevelQuestion
import com.dravezo.tahadiy.MyClasses.OperatorWithQuestions
import com.dravezo.tahadiy.MyInterface.OnItemClickListener
import com.dravezo.tahadiy.R

import java.io.Serializable

class LevelFragment : Fragment() {
    /**
     * Spacing value passed to showInterstitialAd in both branches of onActivityResult.
     */
    private val SPACE_BETWEEN_ADS = 3
    /**
     * Last "sum" read from preferences; onActivityResult compares against it to detect a newly
     * unlocked level.
     */
    private var openLevel = 0
    private var arrayLevel: Array<String>? = null
    private var adapter: AdapterLevel? = null
    private var countTryDownloadAds = 0

    private fun getSharedPreferences(): SharedPreferences {
        return context!!.getSharedPreferences(
            "challenge_app",
            Context.MODE_PRIVATE
        )
    }

    private fun getSharedPreferencesEditor(): SharedPreferences.Editor {
        return getSharedPreferences().edit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Preloads an interstitial when the fragment is created; each item click loads one again.
        val ads = MyAds.getAds(context as AppCompatActivity)
        ads.loadInterstitialAd()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_level, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


            // "sum" defaults to 0 when it has never been written.
            openLevel = getSharedPreferences().getInt("sum", 0)



        arrayLevel = OperatorWithQuestions.getInstance(context!!).levelQuestions
        inflateAdapter()
        view.findViewById<RecyclerView>(R.id.recycler_view_level).setHasFixedSize(true)
        view.findViewById<RecyclerView>(R.id.recycler_view_level).adapter = adapter
    }

    private fun inflateAdapter() {
        // Integer division drops a trailing partial block: 62 strings with COUNT_LEVEL 6 give 10
        // levels.
        val countLevel = arrayLevel!!.size / SplashScreen.COUNT_LEVEL
        adapter =
            AdapterLevel(countLevel, openLevel, object : OnItemClickListener {
                override fun onClick(position: Int) {



                    val ads = MyAds.getAds(context as AppCompatActivity)
                    ads.loadInterstitialAd()

                    val list: ArrayList<LevelQuestion> = ArrayList()

                    // With COUNT_LEVEL 6 and position 2, i runs 12, 14, 16, giving pairs (12,13),
                    // (14,15) and (16,17), so three LevelQuestion items; i + 1 stays inside the
                    // block only when COUNT_LEVEL is even.
                    var i = SplashScreen.COUNT_LEVEL * position
                    val end = SplashScreen.COUNT_LEVEL * position + SplashScreen.COUNT_LEVEL
                    while (i < end) {
                        list.add(
                            LevelQuestion(
                                arrayLevel!![i],
                                arrayLevel!![i + 1]
                            )
                        )
                        i += 2
                    }
                    // Request code 0; onActivityResult ignores both the request code and the
                    // result code.
                    this@LevelFragment.startActivityForResult(
                        Intent(context, ShowLevelQuestion::class.java).putExtra(
                            "position",
                            position
                        ).putExtras(
                            Bundle().apply {
                                putSerializable(
                                    "array_question",
                                    list as Serializable
                                )
                            }
                        ),
                        0
                    )


                }
            })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The comparison uses the old openLevel, and also then stores the new one: old 3 and
        // stored 4 give true and openLevel becomes 4.
        if (openLevel != getSharedPreferences().getInt("sum", 0).also {
                openLevel = it
            }) {
            adapter!!.openLevel = openLevel

                // Rebinds every item, since the new count can change the lock state of any row.
                adapter!!.notifyDataSetChanged()

            val ads = MyAds.getAds(context as AppCompatActivity)
            // Passes the literal tag "javaClass" plus true; the unchanged branch passes the class
            // name and no flag.
            ads.showInterstitialAd("javaClass", SPACE_BETWEEN_ADS, true)


       } else {

            val ads = MyAds.getAds(context as AppCompatActivity)
            ads.showInterstitialAd(this::class.java.name, SPACE_BETWEEN_ADS)



        }
    }

    /**
     * Writes COUNT_SHOW_ADS_EXIT_LEVLE_QUESTION - 1 under KEY_COUNT_ENTER_THIS_ACT.
     */
    private fun editNumberAds() {
        getSharedPreferencesEditor()
            .putInt(
                SplashScreen.KEY_COUNT_ENTER_THIS_ACT,
                SplashScreen.COUNT_SHOW_ADS_EXIT_LEVLE_QUESTION - 1
            ).apply()
    }

    /**
     * Finds the level whose second strings have the greatest total length and reports it in a
     * Toast.
     */
    fun countLargLevel() {
        var countLarg = 0
        var index = 0
        var maxLargLevel: String? = ""


        // Works in blocks of COUNT_LEVEL strings. With COUNT_LEVEL 6, level i sums the lengths of
        // the strings at 6i+1, 6i+3 and 6i+5.
        for (i in 0 until arrayLevel!!.size / SplashScreen.COUNT_LEVEL) {
            val stringBuffer = StringBuffer()
            var count = 0

            var j = i * SplashScreen.COUNT_LEVEL
            val end = j + SplashScreen.COUNT_LEVEL
            while (j < end) {
                count += arrayLevel!![j + 1].length
                stringBuffer.append(arrayLevel!![j + 1] + "  ")

                j += 2

            }

            // Strict > keeps the earliest level on ties; if every total is 0, index stays 0 and
            // maxLargLevel stays "".
            if (count > countLarg) {
                countLarg = count

                index = i
                maxLargLevel = stringBuffer.toString()

            }
            stringBuffer.delete(0, stringBuffer.length)

        }

        // The text joins the count, the joined strings, the index and the fixed words with no
        // separators in between.
        Toast.makeText(
            context!!,
            countLarg.toString() + maxLargLevel + "it is " + index + "thanks",
            Toast.LENGTH_LONG
        ).show()

    }

}
