// Stand-in for the listener interfaces of the maker's ad library (com.dravezo.anasmugally.MyInterface).
package com.dravezo.anasmugally.MyInterface

interface OnCompleteShowRewardedAdListener {
    fun onCompleteShowRewardedAd()
}

interface OnCompleteShowRewardedInterstitialAdListener {
    fun onCompleteShowRIAd(showAd: Boolean)
}
