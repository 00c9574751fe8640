// Stand-in for the maker's ad library (com.dravezo.anasmugally, an ad-network wrapper): no network,
// plain placeholder views, interstitials only counted, rewarded ads count as watched.
package com.dravezo.anasmugally

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dravezo.anasmugally.MyInterface.OnCompleteShowRewardedAdListener
import com.dravezo.anasmugally.MyInterface.OnCompleteShowRewardedInterstitialAdListener

class MyAds private constructor(private val activity: AppCompatActivity) {

    companion object {
        /** Interstitial requests per screen (the name the caller passes). */
        val interstitialCalls = HashMap<String, Int>()

        fun getAds(activity: AppCompatActivity): MyAds = MyAds(activity)
    }

    private val handler = Handler(Looper.getMainLooper())

    private fun placeholder(): View = TextView(activity).apply {
        text = "إعلان"
        gravity = Gravity.CENTER
        setTextColor(Color.parseColor("#424242"))
        setBackgroundColor(Color.parseColor("#EEEEEE"))
        setPadding(16, 24, 16, 24)
    }

    fun getAdView(container: ViewGroup): View = placeholder()

    fun addNativeAdToView(view: ViewGroup) {
        view.removeAllViews()
        view.addView(placeholder(), ViewGroup.LayoutParams(-1, -2))
    }

    fun loadInterstitialAd(): MyAds = this

    fun loadRewardedInterstitialAd(): MyAds = this

    fun showInterstitialAd(screen: String, spaceBetweenAds: Int, showNow: Boolean = false) {
        interstitialCalls[screen] = (interstitialCalls[screen] ?: 0) + 1
    }

    /** The ad is always free here: it counts as watched and the activity hears onCompleteShowRIAd(true). */
    fun showRewardedInterstitialAdIfIsFree(title: String, body: String): Boolean {
        val listener = activity as? OnCompleteShowRewardedInterstitialAdListener ?: return false
        handler.post { listener.onCompleteShowRIAd(true) }
        return true
    }

    fun showRewardedAd(): Boolean {
        val listener = activity as? OnCompleteShowRewardedAdListener ?: return false
        handler.post { listener.onCompleteShowRewardedAd() }
        return true
    }
}
